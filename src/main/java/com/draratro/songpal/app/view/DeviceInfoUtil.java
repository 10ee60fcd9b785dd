package com.draratro.songpal.app.view;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.DeviceRegistry;
import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.device.UpnpUuid;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.modelinfo.ModelColor;
import com.draratro.songpal.util.modelinfo.ModelImageUtil;

public class DeviceInfoUtil {
    private static final String TAG = "DeviceInfoUtil";

    private static String stringResType = "string";

    private static String drawableResType = "drawable";

    /**
     * Get image resource id for the device.
     *
     * @param device the device
     * @return if null or unknown image resource id of dummy device will be returned.
     */
    public static int getDeviceImageResId(@Nullable Device device) {
        if (device == null) {
            return R.drawable.dummy_device_image;
        }
        return getCapabilityImageResId(device.getCapability());
    }

    /**
     * Get image resource id for the device with device's id.
     *
     * @param registry the registry
     * @param deviceId the device id
     * @return if null or unknown image resource id of dummy device will be returned.
     */
    public static int getDeviceImageResIdById(@NonNull DeviceRegistry registry,
                                              @NonNull DeviceId deviceId) {
        // deviceId is annotated @NonNull, but a null still returns the dummy image.
        if (deviceId == null) {
            return R.drawable.dummy_device_image;
        }

        Device device = null;
        // Linear scan in which the first device with an equal id wins.
        for (Device d : registry.getAllDevices()) {
            if (deviceId.equals(d.getId())) {
                device = d;
                break;
            }
        }

        if (device == null) {
            return R.drawable.dummy_device_image;
        }

        return getDeviceImageResId(device);
    }

    /**
     * Get image resource id for the device with UUID
     *
     * @param registry     the registry
     * @param upnpUuid     the UUID
     * @param defaultModel the default model name
     * @return if null or unknown image resource id of dummy device will be returned.
     */
    public static int getDeviceImageResIdByUuid(@NonNull DeviceRegistry registry, @NonNull UpnpUuid upnpUuid, @Nullable String defaultModel) {
        // Lookup order: first a known device whose first UPnP UUID matches, then any registered
        // capability with that UUID, then defaultModel in the default color.
        Device device = null;
        for (Device d : registry.getAllDevices()) {
            if (upnpUuid.equals(d.getCapability().getFirstUpnpUuid())) {
                device = d;
                break;
            }
        }

        if (device != null) {
            return getDeviceImageResId(device);
        }

        for (DeviceId deviceId : registry.getDeviceIds()) {
            Capability capability = registry.getCapability(deviceId);
            if (upnpUuid.equals(capability.getFirstUpnpUuid())) {
                return getCapabilityImageResId(capability);
            }
        }

        // A null defaultModel reaches findImageResId as a null model name and yields the dummy
        // image, because the one-argument DeviceKey constructor keeps null.
        return findImageResId(new DeviceKey(defaultModel));
    }

    /**
     * Get image resource id for the device capability.
     *
     * @param capability the capability
     * @return if null or unknown image resource id of dummy device will be returned.
     */
    public static int getCapabilityImageResId(@Nullable Capability capability) {
        if (capability == null) {
            return R.drawable.dummy_device_image;
        }

        String model = null;

        // Name precedence is the vendor name, then the first space-separated token of the model
        // name, then the model series. For example, the model name "ABC-100 Series" gives
        // "ABC-100".
        if (capability.getVendorName() != null) {
            model = capability.getVendorName();
        } else if (capability.getModelName() != null) {
            String[] modelTokens = capability.getModelName().split(" ");
            // split drops trailing empty strings, so a name made only of spaces gives an empty
            // array and the whole name is used.
            if (modelTokens.length > 0) {
                model = modelTokens[0];
            } else {
                model = capability.getModelName();
            }
        } else if (capability.getModelSeries() != null) {
            model = capability.getModelSeries();
        }

        if (model == null) {
            return R.drawable.dummy_device_image;
        }

        ModelColor modelColor = capability.getModelColor();
        if (modelColor == null) {
            modelColor = ModelColor.DEFAULT;
        }

        return findImageResId(new DeviceKey(model, modelColor));
    }

    /**
     * Get image resource id for the device using brand name and color
     *
     * @param brand the brand name
     * @param color the model color
     * @return if null or unknown image resource id of dummy device will be returned.
     */
    public static int getImageResIdByModel(@NonNull String brand, @Nullable ModelColor color) {
        return findImageResId(new DeviceKey(brand, color));
    }

    /**
     * Two-step lookup: a string resource named by buildImageName holds the drawable's name, and
     * that drawable is then looked up. getIdentifier returns 0 when a name is missing.
     */
    private static int findImageResId(@NonNull DeviceKey deviceKey) {
        Context context = SongPal.getContext();
        Resources resources = context.getResources();

        String modelImageKey;
        if (DeviceKey.getModelName(deviceKey) == null) {
            return R.drawable.dummy_device_image;
        }
        // The generic device name maps to a fixed image before any lookup.
        if (DeviceKey.getModelName(deviceKey).equals(resources.getString(R.string.generic_device_name))) {
            return R.drawable.generic_device_image;
        }
        if (DeviceKey.getModelName(deviceKey).equals("WH-1000XM5_DEMO")) {
            // Mutates the key in place, which is acceptable because every caller passes a key
            // created just for this call. The demo model name shares its base model's image.
            DeviceKey.setModelName(deviceKey, "WH-1000XM5");
        }
        modelImageKey = ModelImageUtil.buildImageName(DeviceKey.getModelName(deviceKey), DeviceKey.getColor(deviceKey));
        int imageFileId = resources.getIdentifier(modelImageKey, stringResType, context.getPackageName());

        int resId;
        String modelImageFileName;

        // A miss in a non-default color retries once with DEFAULT. The DEFAULT pass ends in the
        // dummy image, so the recursion is at most one level deep.
        if (imageFileId == 0) {
            if (DeviceKey.getColor(deviceKey) != ModelColor.DEFAULT) {
                return findImageResId(new DeviceKey(DeviceKey.getModelName(deviceKey), ModelColor.DEFAULT));
            } else {
                SpLog.debug(TAG, "modelImageKey does not exist : " + modelImageKey);
                return R.drawable.dummy_device_image;
            }
        } else {
            modelImageFileName = resources.getString(imageFileId);
            resId = resources.getIdentifier(modelImageFileName, drawableResType, context.getPackageName());
        }

        if (resId == 0) {
            if (DeviceKey.getColor(deviceKey) != ModelColor.DEFAULT) {
                return findImageResId(new DeviceKey(DeviceKey.getModelName(deviceKey), ModelColor.DEFAULT));
            } else {
                SpLog.debug(TAG, "modelImageFileName does not exist : " + modelImageFileName);
                return R.drawable.dummy_device_image;
            }
        }

        return resId;
    }

    private static class DeviceKey {
        private String modelName;
        private ModelColor color;

        DeviceKey(String modelName) {
            this.modelName = modelName;
            this.color = ModelColor.DEFAULT;
        }

        DeviceKey(String modelName, ModelColor color) {
            this.modelName = modelName == null ? "" : modelName;
            this.color = color == null ? ModelColor.DEFAULT : color;
        }

        static ModelColor getColor(DeviceKey deviceKey) {
            return deviceKey.color;
        }

        static String getModelName(DeviceKey deviceKey) {
            return deviceKey.modelName;
        }

        static void setModelName(DeviceKey deviceKey, String modelName) {
            deviceKey.modelName = modelName;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof DeviceKey)) {
                return false;
            }

            DeviceKey deviceKey = (DeviceKey) obj;

            if (!deviceKey.modelName.equals(modelName)) {
                return false;
            }

            if (!deviceKey.color.equals(color)) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // Must agree with equals, and both use modelName and color.
            return modelName.hashCode() * 37 + color.hashCode();
        }
    }
}
