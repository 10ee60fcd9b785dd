/*
 * Builds and sends a concierge request for a help or guidance URL and reports the outcome through
 * RequestUrlCallback. requestConciergeUrl is the entry point: it fails at once without a network,
 * otherwise may load the device state as JSON, and every path then goes through requestUrl to
 * buildAndRequestUrl. That method turns a ConciergeContextData into application information and a
 * set of device names into per-device product records, then hands both to ConciergeWrapper and
 * maps its URL or error onto the caller's callback. The other static helpers collect device names,
 * derive a group status, resolve a direct type from an action id and test whether a URL can be
 * requested.
 */
package com.draratro.songpal.app.controller.concierge;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.eulapp.EulaPpInfo;
import com.draratro.songpal.concierge.ConciergeUtil;
import com.draratro.songpal.concierge.ConciergeWrapper;
import com.draratro.songpal.concierge.model.AbstractApplicationInformationData;
import com.draratro.songpal.concierge.model.AppInfoDataTypes;
import com.draratro.songpal.concierge.model.DeviceInformationData;
import com.draratro.songpal.concierge.model.ProductInfoData;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.DeviceRegistry;
import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConciergeController {

    private static final String TAG = ConciergeController.class.getSimpleName();

    /**
     * Exposes TAG to this package; the anonymous status callback in requestConciergeUrl logs
     * through it.
     */
    static String getTag() {
        return TAG;
    }

    /**
     * Receives the request result: onUrlObtained with the URL, or onFailure when there is no
     * network or the wrapper reports an error.
     */
    public interface RequestUrlCallback {

        void onUrlObtained(String url);

        void onFailure();
    }

    /**
     * Passes its arguments straight to buildAndRequestUrl; deviceStateJson is null when no device
     * status was loaded.
     */
    static void requestUrl(DeviceRegistry deviceRegistry, String targetModelName,
                                  ConciergeContextData contextData, String deviceStateJson,
                                  Set<String> deviceNames, RequestUrlCallback callback) {
        buildAndRequestUrl(deviceRegistry, targetModelName,contextData, deviceStateJson, deviceNames, callback);
    }

    private static AbstractApplicationInformationData createApplicationInformation(ConciergeContextData contextData) {
        // Action type and screen name come from the two fields fixed at construction; every other
        // value is set on appInfo only when the context data holds one.
        ApplicationInformationDataImpl appInfo = new ApplicationInformationDataImpl(contextData.getActionType(), contextData.getScreenName());

        if (contextData.getDiagId() != null) {
            appInfo.setDiagId(contextData.getDiagId());
        }

        if (contextData.getErrorId() != null) {
            appInfo.setErrorId(contextData.getErrorId());
        }

        if (contextData.getDirectId() != null) {
            appInfo.setDirectId(contextData.getDirectId());
        }

        if (!TextUtils.isEmpty(contextData.getDeviceName())) {
            appInfo.setDeviceName(contextData.getDeviceName());
        }

        if (!TextUtils.isEmpty(contextData.getBdpModelName())) {
            appInfo.setBdpModelName(contextData.getBdpModelName());
        }

        if (contextData.getWifiConnectStatus() != null) {
            appInfo.setDeviceWifiConnectStatus(contextData.getWifiConnectStatus());
        }

        if (contextData.getBtConnectStatus() != null) {
            appInfo.setDeviceBtConnectStatus(contextData.getBtConnectStatus());
        }

        if (contextData.getGroupStatus() != null) {
            appInfo.setDeviceGroupStatus(contextData.getGroupStatus());
        }

        if (contextData.getTroubleShootingType() != null) {
            appInfo.setTroubleShootingType(contextData.getTroubleShootingType());
        }

        // The help URL is forwarded only when EulaPpInfo.getPpUsage().isUsageAccepted() is true.
        // Otherwise an empty URL is set, even when one was given.
        if (contextData.getHelpUrl() != null &&
                EulaPpInfo.getPpUsage().isUsageAccepted()) {
            appInfo.setHelpUrl(contextData.getHelpUrl());
        } else {
            appInfo.setHelpUrl("");
        }


        return appInfo;
    }

    private static void buildAndRequestUrl(final DeviceRegistry deviceRegistry,
                                           String targetModelName, final ConciergeContextData contextData,
                                           String deviceStateJson, final Set<String> deviceNames, final RequestUrlCallback callback) {
        final AbstractApplicationInformationData appInfo = createApplicationInformation(contextData);
        // Both records are built before the request is sent.
        final DeviceInformationData deviceInfo = createDeviceInformation(deviceRegistry, deviceStateJson, targetModelName, deviceNames);

        ConciergeWrapper.ConciergeUrlCallback urlCallback = new ConciergeWrapper.ConciergeUrlCallback() {
            @Override
            public void onUrlReceived(String url) {
                SpLog.debug(TAG, "Concierge URL is obtained: " + url);
                // Success and error both go to the caller's callback; the error type is only
                // logged, not passed on.
                callback.onUrlObtained(url);
            }

            @Override
            public void onError(ConciergeWrapper.ErrorType errorType) {
                SpLog.warn(TAG, "Failed to obtain Concierge URL: " + errorType.name());
                callback.onFailure();
            }
        };

        // The result arrives later through urlCallback, not as a return value.
        ConciergeWrapper.requestBrowseUrls(SongPal.getContext(), appInfo, deviceInfo, "YOUR_CONCIERGE_CLIENT_ID", null, null, urlCallback);
    }

    /**
     * Builds one ProductInfoData per non-null name. Only a name equal to targetModelName is
     * flagged true and may get the device JSON; for example with names {A, B}, target A and a JSON
     * string, A gets true and the JSON, B gets false and none. The display name starts empty and
     * is replaced from the first registered device whose vendor name matches, when that device has
     * one.
     */
    private static DeviceInformationData createDeviceInformation(DeviceRegistry deviceRegistry,
                                                                 String deviceStateJson,
                                                                 String targetModelName,
                                                                 Set<String> deviceNames) {

        List<ProductInfoData> productInfoDataList = new ArrayList<>();
        // A null set gives a record with an empty list rather than an error.
        if (deviceNames == null) {
            return new DeviceInformationData(productInfoDataList);
        }
        for (String deviceName : deviceNames) {

            if (deviceName == null) {
                continue;
            }

            ProductInfoData productInfoData;

            // A null targetModelName never matches, so every entry then takes the else branch.
            if (!TextUtils.isEmpty(deviceName) && deviceName.equals(targetModelName)) {
                SpLog.debug(TAG, "device info is added with device json data: " + deviceName);
                productInfoData = new ProductInfoData(deviceName, true);
                if (!TextUtils.isEmpty(deviceStateJson)) {
                    productInfoData.setDeviceJson(deviceStateJson);
                }
            } else {
                SpLog.debug(TAG, "device info is added without device json data: " + deviceName +
                        " targetModelName " + targetModelName);
                productInfoData = new ProductInfoData(deviceName, false);
            }

            // Set before the registry lookup so the record has a display name, empty when no
            // device matches.
            productInfoData.setDisplayName("");

            // The labeled break stops at the first device whose vendor name matches, even when its
            // display name is null; later devices are not checked.
            det_ui:
            if (deviceRegistry != null) {
                for (Device device : deviceRegistry.getAllDevices()) {
                    Capability capability = device.getCapability();
                    if (deviceName.equals(capability.getVendorName())) {
                        String detUI = capability.getDisplayName();
                        if (detUI != null) {
                            productInfoData.setDisplayName(detUI);
                        }
                        break det_ui;
                    }
                }
            }

            productInfoDataList.add(productInfoData);
        }
        return new DeviceInformationData(productInfoDataList);
    }
    /**
     * Merges vendor names from getAllDevices with those from the capabilities stored per device
     * id; the HashSet keeps a name once even when both sources have it, and null names or missing
     * capabilities are skipped. The registry must be non-null.
     */
    public static Set<String> collectDeviceNames(DeviceRegistry deviceRegistry) {
        Set<String> deviceNames = new HashSet<>();

        for (Device device : deviceRegistry.getAllDevices()) {
            Capability capability = device.getCapability();
            if (capability.getVendorName() != null) {
                deviceNames.add(capability.getVendorName());
            }
        }

        for (DeviceId deviceId : deviceRegistry.getDeviceIds()) {
            Capability cap = deviceRegistry.getCapability(deviceId);
            if (cap != null && cap.getVendorName() != null) {
                deviceNames.add(cap.getVendorName());
            }
        }
        return deviceNames;
    }

    /**
     * Checks in priority order: a group in getMrGroupRegistry first, then a group in
     * getMcGroupRegistry by its type, then plain registration as STAND_ALONE, else NOT_CONNECTED.
     * For example a device found in both registries reports WIFI_MULTIROOM.
     */
    public static ConciergeContextData.DeviceGroupStatus getDeviceGroupStatus(FoundationService service, DeviceId deviceId) {

        ConciergeContextData.DeviceGroupStatus groupStatus;
            if (service.getFoundation().getMrGroupRegistry().findGroupByDeviceId(deviceId) != null) {
                groupStatus = ConciergeContextData.DeviceGroupStatus.WIFI_MULTIROOM;
            } else if (service.getFoundation().getMcGroupRegistry().getGroup(deviceId) != null) {
                // SURROUND_DOUBLE_REAR and SURROUND_SINGLE_REAR both map to WIFI_SURROUND; any
                // other group type logs and reports NOT_CONNECTED.
                switch (service.getFoundation().getMcGroupRegistry().getGroup(deviceId).getGroupType()) {
                    case STEREO:
                        groupStatus = ConciergeContextData.DeviceGroupStatus.WIFI_STEREO;
                        break;
                    case SURROUND_DOUBLE_REAR:
                    case SURROUND_SINGLE_REAR:
                        groupStatus = ConciergeContextData.DeviceGroupStatus.WIFI_SURROUND;
                        break;
                    default:
                        SpLog.warn(TAG, "unexpected M/C type");
                        groupStatus = ConciergeContextData.DeviceGroupStatus.NOT_CONNECTED;
                }
            } else if (deviceId != null && service.getFoundation().getDeviceRegistry().getDevice(deviceId) != null) {
                groupStatus = ConciergeContextData.DeviceGroupStatus.STAND_ALONE;
            } else {
                groupStatus = ConciergeContextData.DeviceGroupStatus.NOT_CONNECTED;
            }
        return groupStatus;
    }

    /**
     * Compares against name() and getDirectId(), and returns null when nothing matches. A null actionId
     * throws.
     */
    public static ConciergeContextData.DirectType findDirectType(String actionId) {
        // Either spelling finds the same constant: both 360RA_COUPON_GUIDE_MC_ANDROID and
        // SONY_360RA_COUPON_GUIDE_MC_ANDROID return SONY_360RA_COUPON_GUIDE_MC_ANDROID.
        for (ConciergeContextData.DirectType directType : ConciergeContextData.DirectType.values()) {
            if (actionId.equals(directType.name()) || actionId.equals(directType.getDirectId())) {
                return directType;
            }
        }
        return null;
    }

    public static void requestConciergeUrl(ConciergeRequestHelper helper, final ConciergeContextData contextData, Set<String> deviceNames, final RequestUrlCallback callback) {

        // Without a network the callback fails at once and no device status is loaded.
        if (!((SongPal) SongPal.getContext()).isNetworkConnected()) {
            callback.onFailure();
            return;
        }

        DeviceStatusGetter deviceStatusGetter = null;
        final String targetModelName;
        final DeviceRegistry deviceRegistry;
        // A null helper leaves no status getter, target model or registry, so the request goes out
        // with the names but without device JSON, a flagged target or display names.
        if (helper != null) {
            deviceStatusGetter = helper.getStatusGetter();
            targetModelName = helper.getDeviceName();
            deviceRegistry = helper.getDeviceRegistry();
        } else {
            targetModelName = null;
            deviceRegistry = null;
        }

        if (deviceStatusGetter == null) {
            SpLog.debug(TAG, "device status is not supported or does not need to be obtained, concierge data will be created without device json");
            ConciergeController.requestUrl(deviceRegistry, targetModelName, contextData, null, deviceNames, callback);
            return;
        }

        // Both outcomes continue with the request; a failed status load only drops the JSON.
        DeviceStatusLoader.load(deviceStatusGetter, new DeviceStatusLoader.DeviceStatusCallback() {
            @Override
            public void onUnavailable() {
                SpLog.warn(getTag(), "Failed to obtain device status, concierge data will be created without device json");
                ConciergeController.requestUrl(deviceRegistry, targetModelName, contextData, null, deviceNames, callback);
            }

            @Override
            public void onSuccess(String deviceStateJson) {
                SpLog.debug(getTag(), "device status is obtained, concierge data will be created with device json");
                ConciergeController.requestUrl(deviceRegistry, targetModelName, contextData, deviceStateJson, deviceNames, callback);
            }
        });
    }

    public static boolean isUrlRequestable(String url, AppInfoDataTypes.IDirectId directId) {
        // Only a non-null URL with no direct id is passed to ConciergeUtil.isSupportUrl; any
        // direct id makes the result false.
        if (url != null && directId == null) {
            return ConciergeUtil.isSupportUrl(url);
        } else {
            return false;
        }
    }

}
