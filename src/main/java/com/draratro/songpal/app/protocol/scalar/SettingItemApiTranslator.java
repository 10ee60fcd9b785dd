package com.draratro.songpal.app.protocol.scalar;

import com.draratro.mexi.orb.client.audio.AudioClient;
import com.draratro.mexi.orb.client.avcontent.AvcontentClient;
import com.draratro.mexi.orb.client.system.SystemClient;
import com.draratro.mexi.webapi.GeneralSettings;
import com.draratro.mexi.webapi.GeneralSettingsTarget;
import com.draratro.mexi.webapi.GeneralSettingsValue;
import com.draratro.mexi.webapi.GetGeneralSettingsCallback;
import com.draratro.mexi.webapi.SetGeneralSettingsCallback;
import com.draratro.mexi.webapi.Status;
import com.draratro.songpal.app.protocol.scalar.data.SettingItem;
import com.draratro.songpal.scalar.ApiInfo;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.scalar.Service;
import com.draratro.songpal.scalar.ServiceHolder;
import com.draratro.songpal.util.SpLog;

import java.util.List;
import java.util.Set;

/**
 * Reads and writes the settings of a device's settings tree through the Scalar web API. A setting
 * item names its service (path), its getter (main API), its setter (sub API) and its target; the
 * translator calls the client method of that name with the item's target and value.
 * Every call returns the request's Status: NO_SUCH_METHOD when the device lacks the service or the
 * API, or when the API is none of the general-settings getters and setters known here.
 */
public class SettingItemApiTranslator {

    private static final String TAG = SettingItemApiTranslator.class.getSimpleName();

    /**
     * Result of a setter.
     */
    public interface SetterCallback {
        void onSuccess();

        void onError(int errorCode, String errorMessage);
    }

    private final Scalar scalar;

    public SettingItemApiTranslator(Scalar scalar) {
        this.scalar = scalar;
    }

    public Scalar getScalar() {
        return scalar;
    }

    /**
     * Every setting the getter gives for the service (empty target: all of them).
     */
    public Status getGeneralSettings(String service, ApiInfo apiInfo, GetGeneralSettingsCallback callback) {
        return get(service, apiInfo, "", callback);
    }

    /**
     * As getGeneralSettings; callers test the returned Status for NO_SUCH_METHOD.
     */
    public Status getSettingByService(String service, ApiInfo apiInfo, GetGeneralSettingsCallback callback) {
        return get(service, apiInfo, "", callback);
    }

    /**
     * The current setting of the item's target, read with its main API.
     */
    public Status getSettingItem(SettingItem item, GetGeneralSettingsCallback callback) {
        return get(item.getPath(), item.getMainApi(), item.getTarget(), callback);
    }

    /**
     * Runs the item's sub API for its target with the item's current value (a direct-execute item
     * sends an empty value).
     */
    public Status setSettingItem(SettingItem item, SetterCallback callback) {
        return set(item.getPath(), item.getSubApi(), new GeneralSettings[]{settingOf(item, item.getHelpKey())},
                callback);
    }

    /**
     * Writes value to the item's target with its sub API.
     */
    public Status setSettingItemValue(SettingItem item, String value, SetterCallback callback) {
        return set(item.getPath(), item.getSubApi(), new GeneralSettings[]{settingOf(item, value)}, callback);
    }

    /**
     * Writes the current values of all items in one request, with the service and sub API of the
     * first item (for example all bands of a custom equalizer). An empty list sends nothing.
     */
    public Status setSettingItems(List<SettingItem> items, SetterCallback callback) {
        if (items.isEmpty()) {
            return Status.ILLEGAL_ARGUMENT;
        }
        GeneralSettings[] settings = new GeneralSettings[items.size()];
        for (int i = 0; i < settings.length; i++) {
            settings[i] = settingOf(items.get(i), items.get(i).getHelpKey());
        }
        SettingItem first = items.get(0);
        return set(first.getPath(), first.getSubApi(), settings, callback);
    }

    /**
     * Writes value to one target of the service with the given setter, without a setting item
     * (for example the device name through setDeviceMiscSettings).
     */
    public Status dispatchSetSettings(String service, String target, String value, ApiInfo apiInfo,
                                      SetterCallback callback) {
        GeneralSettings setting = new GeneralSettings();
        setting.target = target;
        setting.value = value;
        return set(service, apiInfo, new GeneralSettings[]{setting}, callback);
    }

    private static GeneralSettings settingOf(SettingItem item, String value) {
        GeneralSettings setting = new GeneralSettings();
        setting.target = item.getTarget();
        setting.value = value == null ? "" : value;
        return setting;
    }

    /**
     * False only when the device listed its APIs for the service and this one is not among them.
     */
    private boolean isSupported(Service service, ApiInfo apiInfo) {
        ServiceHolder holder = scalar.getServiceHolders().get(service);
        if (holder == null) {
            return false;
        }
        Set<ApiInfo> apiInfos = holder.getApiInfos();
        return apiInfos.isEmpty() || holder.supportsApi(apiInfo);
    }

    private Status get(String serviceName, ApiInfo apiInfo, String target, GetGeneralSettingsCallback callback) {
        Service service = Service.fromWebName(serviceName);
        if (apiInfo == null || !isSupported(service, apiInfo)) {
            SpLog.debug(TAG, "Not supported: " + serviceName + " " + apiInfo);
            return Status.NO_SUCH_METHOD;
        }
        GeneralSettingsTarget request = new GeneralSettingsTarget();
        request.target = target == null ? "" : target;
        switch (service) {
            case AUDIO: {
                AudioClient client = scalar.getAudioClient();
                if (client == null) {
                    return Status.NO_SUCH_METHOD;
                }
                switch (apiInfo.getName()) {
                    case "getSoundSettings":
                        return client.getSoundSettings(request, callback);
                    case "getSpeakerSettings":
                        return client.getSpeakerSettings(request, callback);
                    case "getCustomEqualizerSettings":
                        return client.getCustomEqualizerSettings(request, callback);
                    default:
                        return Status.NO_SUCH_METHOD;
                }
            }
            case AV_CONTENT: {
                AvcontentClient client = scalar.getAvContentClient();
                if (client == null) {
                    return Status.NO_SUCH_METHOD;
                }
                if ("getBluetoothSettings".equals(apiInfo.getName())) {
                    return client.getBluetoothSettings(request, callback);
                }
                return Status.NO_SUCH_METHOD;
            }
            case SYSTEM: {
                SystemClient client = scalar.getSystemClient();
                if (client == null) {
                    return Status.NO_SUCH_METHOD;
                }
                switch (apiInfo.getName()) {
                    case "getDeviceMiscSettings":
                        return client.getDeviceMiscSettings(request, callback);
                    case "getPowerSettings":
                        return client.getPowerSettings(request, callback);
                    case "getSleepTimerSettings":
                        return client.getSleepTimerSettings(request, callback);
                    case "getWuTangInfo":
                        return client.getWuTangInfo(request, callback);
                    default:
                        return Status.NO_SUCH_METHOD;
                }
            }
            default:
                return Status.NO_SUCH_METHOD;
        }
    }

    private Status set(String serviceName, ApiInfo apiInfo, GeneralSettings[] settings,
                       final SetterCallback callback) {
        Service service = Service.fromWebName(serviceName);
        if (apiInfo == null || !isSupported(service, apiInfo)) {
            SpLog.debug(TAG, "Not supported: " + serviceName + " " + apiInfo);
            return Status.NO_SUCH_METHOD;
        }
        GeneralSettingsValue value = new GeneralSettingsValue();
        value.settings = settings;
        SetGeneralSettingsCallback setCallback = new SetGeneralSettingsCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        };
        switch (service) {
            case AUDIO: {
                AudioClient client = scalar.getAudioClient();
                if (client == null) {
                    return Status.NO_SUCH_METHOD;
                }
                switch (apiInfo.getName()) {
                    case "setSoundSettings":
                        return client.setSoundSettings(value, setCallback);
                    case "setSpeakerSettings":
                        return client.setSpeakerSettings(value, setCallback);
                    case "setCustomEqualizerSettings":
                        return client.setCustomEqualizerSettings(value, setCallback);
                    default:
                        return Status.NO_SUCH_METHOD;
                }
            }
            case AV_CONTENT: {
                AvcontentClient client = scalar.getAvContentClient();
                if (client == null) {
                    return Status.NO_SUCH_METHOD;
                }
                switch (apiInfo.getName()) {
                    case "setBluetoothSettings":
                        return client.setBluetoothSettings(value, setCallback);
                    case "setPlaybackModeSettings":
                        return client.setPlaybackModeSettings(value, setCallback);
                    default:
                        return Status.NO_SUCH_METHOD;
                }
            }
            case SYSTEM: {
                SystemClient client = scalar.getSystemClient();
                if (client == null) {
                    return Status.NO_SUCH_METHOD;
                }
                switch (apiInfo.getName()) {
                    case "setDeviceMiscSettings":
                        return client.setDeviceMiscSettings(value, setCallback);
                    case "setPowerSettings":
                        return client.setPowerSettings(value, setCallback);
                    case "setSleepTimerSettings":
                        return client.setSleepTimerSettings(value, setCallback);
                    case "setWuTangInfo":
                        return client.setWuTangInfo(value, setCallback);
                    default:
                        return Status.NO_SUCH_METHOD;
                }
            }
            default:
                return Status.NO_SUCH_METHOD;
        }
    }
}
