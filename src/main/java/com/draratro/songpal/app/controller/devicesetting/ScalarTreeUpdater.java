/*
 * Keeps a flat, name-keyed index of every item below a settings tree root and writes values
 * reported by the device into those items. fetchInitialSettings and refreshSettingsFromDevice
 * group each item's main API under its path; fetchGeneralSettings then sends one general-settings
 * request per API, and each reply flows through updateSettings into updateActiveSetting. Some APIs
 * also get dedicated calls (EULA status, Alexa registration, software update, battery) whose
 * callbacks edit the matching item directly. Pushed changes arrive through updatePassiveSetting,
 * updateEulaStatus, updateAlexaStatus and updateBooleanSetting. Every update ends with setChanged
 * followed by notifyObservers on the item, and often on its parent, so listeners redraw.
 */
package com.draratro.songpal.app.controller.devicesetting;

import com.draratro.mexi.webapi.GeneralSettingsCandidate;
import com.draratro.mexi.webapi.GeneralSettingsInfo;
import com.draratro.mexi.webapi.GetGeneralSettingsCallback;
import com.draratro.mexi.webapi.Status;
import com.draratro.scalar.webapi.service.appcontrol.v1_1.GetEulaStatusCallback;
import com.draratro.scalar.webapi.service.appcontrol.v1_1.common.struct.EulaTarget;
import com.draratro.scalar.webapi.service.system.v1_0.GetAlexaRegistrationStatusCallback;
import com.draratro.scalar.webapi.service.system.v1_0.GetBatteryInfoCallback;
import com.draratro.scalar.webapi.service.system.v1_0.GetSWUpdateInfoCallback;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.AlexaRegistrationStatus;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.SWUpdateInfo;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.SWUpdateInfoRequest;
import com.draratro.scalar.webapi.service.system.v1_1.common.struct.SettingsUpdate;
import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.controller.alexa.AlexaStatus;
import com.draratro.songpal.app.j2objc.actionlog.param.AlSettingCategory;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.protocol.scalar.SettingItemApiTranslator;
import com.draratro.songpal.app.protocol.scalar.data.SettingItem;
import com.draratro.songpal.app.util.EciaPresenter;
import com.draratro.songpal.scalar.ApiInfo;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ScalarTreeUpdater {
    private static final String TAG = "ScalarTreeUpdater";

    /**
     * Filled only in the constructor and only read afterwards. The root itself is not stored, only
     * its descendants. When two items share a name, the one visited later replaces the earlier
     * one.
     */
    private final Map<String, ScalarTreeItem> items = new ConcurrentHashMap<>();
    private final String audioDeviceLogKey = "audioDeviceActionLog";
    /**
     * May be null; both log helpers check it before sending.
     */
    private final RemoteDeviceLog remoteLog;
    ScalarTreeUpdater(ScalarTreeItem root, RemoteDeviceLog remoteLog) {
        this.remoteLog = remoteLog;
        addItems(root);
    }

    /**
     * Depth-first walk that stores each child before its own children, keyed by the setting item's
     * name.
     */
    private void addItems(ScalarTreeItem item) {
        for (ScalarTreeItem child : item.getChildren()) {
            items.put(child.getSettingItem().getName(), child);
            if (child.hasChildren()) {
                addItems(child);
            }
        }
    }

    /**
     * Sends the "obtained" setting log with the item's title and value text. updateActiveSetting
     * calls it after setting the help key. Nothing is sent when the item has no category root or
     * there is no remote log.
     */
    private void logSettingChange(TreeItem item) {
        TreeItem category = AlUtils.findCategoryRoot(item);
        if (category == null) {
            return;
        }
        AlSettingCategory root = AlUtils.toSettingCategory(category, item);
        if (remoteLog != null) {
            remoteLog.sendObtainedAudioDeviceSettingLog(
                    root,
                    item.getTitlePresenter().getText(),
                    item.getValuePresenter().getText());
        }
    }

    /**
     * Same as logSettingChange but sends the "received" log; updatePassiveSetting calls it for
     * device-pushed values.
     */
    private void logSettingReset(TreeItem item) {
        TreeItem category = AlUtils.findCategoryRoot(item);
        if (category == null) {
            return;
        }
        AlSettingCategory root = AlUtils.toSettingCategory(category, item);
        if (remoteLog != null) {
            remoteLog.sendReceivedAudioDeviceSettingLog(
                    root,
                    item.getTitlePresenter().getText(),
                    item.getValuePresenter().getText());
        }
    }

    /**
     * For the initial-setup item only the display name changes, chosen by status: any value other
     * than REGISTERED selects the unregistered string. The launch-app item is left untouched.
     */
    private static void applyAlexaStatus(
            ScalarTreeItem item,
            AlexaStatus.RegistrationStatus status) {
        if (item.getSettingItem().getType() == SettingItem.Type.ALEXA_INITIAL_SETUP) {
            int strId;
            if (status == AlexaStatus.RegistrationStatus.REGISTERED) {
                strId = R.string.alexa_initial_setup_registered;
            } else {
                strId = R.string.alexa_initial_setup_unregistered;
            }
            String appName =  SongPal.getContext().getString(strId);
            item.getSettingItem().setDisplayName(appName);
        } else if (item.getSettingItem().getType() != SettingItem.Type.ALEXA_LAUNCH_ALEXA_APP ){
            // Alexaアプリ起動項目以外は、Alexaに登録済みの場合のみ有効にする
            item.getSettingItem().setEnabled(status == AlexaStatus.RegistrationStatus.REGISTERED);
        }
    }

    /**
     * Issues one request for every API in every path set. For example, {pathA: {api1, api2},
     * pathB: {}} makes two calls and none for pathB. Replies are applied through updateSettings. A
     * null reply is dropped, and an error is only logged, so the items keep their old state.
     */
    private void fetchGeneralSettings(Map<String, Set<ApiInfo>> targets,
                                      final SettingItemApiTranslator translator) {
        for (Map.Entry<String, Set<ApiInfo>> targetServiceInfoEntry : targets.entrySet()) {
            for (final ApiInfo apiInfo : targetServiceInfoEntry.getValue()) {
                translator.getGeneralSettings(targetServiceInfoEntry.getKey(),
                        apiInfo,
                        new GetGeneralSettingsCallback() {
                            @Override
                            public void onGeneralSettings(GeneralSettingsInfo[] settings) {
                                if (settings == null) {
                                    return;
                                }
                                updateSettings(settings);
                            }

                            @Override
                            public void onError(int code, String message) {
                                SpLog.warn(TAG, "Failed to get " + apiInfo + ": " + Status.fromCode(code));
                            }
                        });
            }
        }
    }

    /**
     * Reads the audio device log agreement with appControl's own getEulaStatus (its reply is a
     * EULA status list, which the general settings getter cannot read) into the item of this key.
     */
    private void fetchEulaStatus(final SettingItemApiTranslator translator, final String key,
                                 final DeviceModel deviceModel) {
        // Only the audio device log target is requested, yet the loop below still filters on it.
        EulaTarget eulaTarget = new EulaTarget();
        eulaTarget.target = audioDeviceLogKey;
        translator.getScalar().getAppControlClient().getEulaStatus(eulaTarget, new GetEulaStatusCallback(){
            @Override
            public void onEulaStatusList(com.draratro.scalar.webapi.service.appcontrol.v1_1.common.struct.EulaStatus[] results) {
                if (results == null) {
                    SpLog.info(TAG, "getEulaStatus result callback is null");
                    return;
                }
                // Looked up when the reply arrives, using the key captured when the request was
                // made.
                ScalarTreeItem eulaItem = items.get(key);
                for(com.draratro.scalar.webapi.service.appcontrol.v1_1.common.struct.EulaStatus result : results){
                    if (!result.target.equals(audioDeviceLogKey)) {
                        continue;
                    }
                    final EciaPresenter presenter = new EciaPresenter(result);
                    eulaItem.applyPresenter(presenter);
                    // Checked only when the agreement state is known and the reply carries a
                    // non-empty URL; either missing condition leaves the item unchecked.
                    eulaItem.setChecked(presenter.getAgreeState() != EciaPresenter.AgreeState.UNKNOWN && !TextUtils.isEmpty(result.url));
                    eulaItem.setChanged();
                    eulaItem.notifyObservers();
                    // The presenter is also stored on the device model and passed to its observers
                    // as the argument.
                    deviceModel.setEciaPresenter(presenter);
                    deviceModel.setChanged();
                    deviceModel.notifyObservers(presenter);
                }
            }

            // Errors are ignored, so the item keeps whatever state it had.
            @Override
            public void onError(int code, String message) {

            }
        });
    }

    /**
     * Only three keys are fetched here: the EULA item through its own call, and the two googlecast
     * items through general settings. Every other item is left as built until
     * refreshSettingsFromDevice runs.
     */
    void fetchInitialSettings(final SettingItemApiTranslator translator, final DeviceModel deviceModel) {
        final Map<String, Set<ApiInfo>> targets = new HashMap<>();
        for (ScalarTreeItem item : items.values()) {
            final String key = item.getSettingItem().getName();
            Set<ApiInfo> api;
            switch (key) {
                case "audio_device_log_confirm_status":
                    fetchEulaStatus(translator, key, deviceModel);
                    break;
                case "googlecast-shareusagedata":
                case "googlecast-versionnumber":{
                    // The item's path is used as the service key that groups its APIs.
                    final String service = item.getSettingItem().getPath();
                    api = targets.get(service);
                    if (api == null) {
                        targets.put(service, (api = new HashSet<>()));
                    }
                    ApiInfo serviceInfo = item.getSettingItem().getMainApi();
                    // An item without a main API still creates an empty set for its path, which
                    // makes no request.
                    if (serviceInfo != null) {
                        api.add(serviceInfo);
                    }
                    break;
                }
            }
        }
        fetchGeneralSettings(targets, translator);
    }

    /**
     * Every item's path gets an entry before its API is checked. Items with a null main API are
     * skipped after that, so their path may end up with an empty set. After the switch the API is
     * added to the set whether or not a dedicated call was made, so those APIs are also sent as
     * general-settings requests.
     */
    void refreshSettingsFromDevice(final SettingItemApiTranslator translator,
                                   final DeviceModel deviceModel) {
        final Map<String, Set<ApiInfo>> targets = new HashMap<>();
        for (ScalarTreeItem item : items.values()) {
            Set<ApiInfo> api;
            final String service = item.getSettingItem().getPath();
            api = targets.get(service);
            if (api == null) {
                targets.put(service, (api = new HashSet<>()));
            }
            final ApiInfo apiInfo = item.getSettingItem().getMainApi();
            if (apiInfo == null) continue;
            final String key = item.getSettingItem().getName();
            switch (apiInfo.getId()) {
                case "getAlexaRegistrationStatus:1.0":
                    translator.getScalar().getSystemClient().getAlexaRegistrationStatus(new GetAlexaRegistrationStatusCallback() {
                        @Override
                        public void onError(int code, String message) {
                        }

                        @Override
                        public void receiveAlexaRegistrationStatus(AlexaRegistrationStatus status) {
                            if (status == null) return;
                            // The status string is mapped to a RegistrationStatus and applied to
                            // the Alexa setup children.
                            updateAlexaStatus(AlexaStatus.fromName(status.status));
                        }
                    });
                    break;
                case "getEulaStatus:1.1":
                    fetchEulaStatus(translator, key, deviceModel);
                    break;
                case "getSWUpdateInfo:1.0":
                    final SWUpdateInfoRequest request = new SWUpdateInfoRequest();
                    // The request's network field is set to the string "false", not to a boolean.
                    request.network = "false";
                    translator.getScalar().getSystemClient().getSWUpdateInfo(request, new GetSWUpdateInfoCallback() {

                        @Override
                        public void receiveSWUpdateInfo(SWUpdateInfo swUpdateInfo) {
                            if (swUpdateInfo == null) return;
                            ScalarTreeItem item = items.get(key);
                            // Enabled only when isUpdatable is exactly "true"; any other text, or
                            // null, disables the item.
                            item.getSettingItem().setEnabled("true".equals(swUpdateInfo.isUpdatable));
                            item.setChanged();
                            item.notifyObservers();
                            // The firmware update info is refreshed from the same reply and passed
                            // to the device model's observers as the argument.
                            deviceModel.getFwUpdateInfo().updateFromSwInfo(swUpdateInfo);
                            deviceModel.setChanged();
                            deviceModel.notifyObservers(deviceModel.getFwUpdateInfo());
                        }

                        @Override
                        public void onError(int code, String message) {

                        }
                    });
                    break;
                case "getBatteryInfo:1.0":
                    translator.getScalar().getSystemClient().getBatteryInfo(new GetBatteryInfoCallback() {
                        @Override
                        public void receiveBatteryInfo(com.draratro.scalar.webapi.service.system.v1_0.common.struct.BatteryInfo batteryInfo) {
                            if (batteryInfo == null) {
                                return;
                            }
                            ScalarTreeItem item = items.get(key);
                            // The battery status text is shown as the item's help key.
                            item.getSettingItem().setHelpKey(batteryInfo.statusDisplay);
                            item.setChanged();
                            item.notifyObservers();
                        }

                        @Override
                        public void onError(int code, String message) {

                        }
                    });
                    break;
            }
            api.add(apiInfo);
        }
        fetchGeneralSettings(targets, translator);
    }

    /**
     * Fills read-only information items from data the device model already holds, without calling
     * the device. Items with any other key are not touched.
     */
    void updateDeviceInfoItems(DeviceModel device) {
        for (ScalarTreeItem item : items.values()) {
            final String key = item.getSettingItem().getName();
            switch (key) {
                case "other-ssid":
                    item.getSettingItem().setHelpKey(device.getNetworkStatus().getNetworkName());
                    break;
                case "other-htversion-TBD":
                case "other-srsversion":
                    item.getSettingItem().setHelpKey(device.getDevice().getScalar().getSystemInfo().getFirmwareVersion());
                    break;
                case "xxxx_ip_address_xxxx":
                    // A null IP address is shown as an empty string.
                    final String ip = device.getDevice().getIpAddress() != null ? device.getDevice().getIpAddress() : "";

                    item.getSettingItem().setHelpKey(ip);
                    break;
            }
        }
    }

    /**
     * Matches the reply to an item by titleTextId; a null reply, a null ID or an unknown ID
     * changes nothing. Leaf items, and multi-sliders with presets, take the current value as their
     * help key. Numeric types then read their range from the first candidate. Other items that are
     * neither simple-valued nor changeable rebuild their option list.
     */
    public void updateActiveSetting(GeneralSettingsInfo settings) {
        if (settings == null) return;
        if (settings.titleTextId == null) return;
        final ScalarTreeItem item = items.get(settings.titleTextId);
        if (item == null) {
            SpLog.error(TAG, "No item to update: " + settings.titleTextId);
            return;
        }

        if (!item.hasChildren() || item.isMultiSliderWithPreset()) {
            item.getSettingItem().setHelpKey(settings.currentValue);
            logSettingChange(item);
            SettingItem.Type type = item.getSettingItem().getType();
            if (type != null && (type == SettingItem.Type.DOUBLE || type == SettingItem.Type.INTEGER)) {
                // An empty candidate array returns early. The item then keeps its new help key but
                // is not re-enabled and not notified.
                if (settings.candidate.length < 1) {
                    SpLog.error(TAG, "double or integer has no candidate" + settings.titleTextId);
                    return;
                }
                // The argument order is max, min, step, taken from the first candidate only.
                item.getSettingItem().fillRange(settings.candidate[0].max, settings.candidate[0].min, settings.candidate[0].step);
            } else if (!item.hasSimpleValue() && !item.isChangeable()) {
                // Insertion order follows the device's candidate order.
                final LinkedHashMap<String, String> options = new LinkedHashMap<>();
                // Keeps only available candidates whose value differs from the excluded-candidate
                // string. Options map titleTextId to title, and the label map maps titleTextId to
                // value.
                if (item.isSoundFieldFig()) {
                    Map<String, String> fields = new HashMap<>();
                    String noneString = SongPal.getContext().getString(R.string.excluded_candidate);
                    for (GeneralSettingsCandidate option : settings.candidate) {
                        if (!option.value.equals(noneString) && option.isAvailable) {
                            fields.put(option.titleTextId, option.value);
                            options.put(option.titleTextId, option.title);
                        }
                    }
                    item.setLabelMap(fields);
                } else if (item.isOneTouchPlaySelection()) {
                    Map<String, String> hdmis = new HashMap<>();
                    Map<String, Boolean> flag = new HashMap<>();
                    final ScalarTreeItem audio = (ScalarTreeItem)(item.getParent());
                    for (GeneralSettingsCandidate option : settings.candidate) {
                        flag.put(option.titleTextId, option.isAvailable);
                        hdmis.put(option.titleTextId, option.value);
                        options.put(option.titleTextId, option.title);

                        if(item.getValuePresenter().getText().equals(option.value)) {
                            audio.getSettingItem().setHelpKey(option.title);
                        }
                    }
                    item.setLabelMap(hdmis);
                    item.setFlagMap(flag);
                } else {
                    // Options map value to title and include only available candidates. For
                    // example, (a,"A",true) and (b,"B",false) give {a=A}.
                    for (GeneralSettingsCandidate option : settings.candidate) {
                        if (option.isAvailable){
                            options.put(option.value, option.title);
                        }
                    }
                }
                item.getSettingItem().setOptions(options);
            }
        }

        // Applied to every matched item, including parents that skipped the value handling.
        item.getSettingItem().setEnabled(settings.isAvailable);

        SpLog.info(TAG, "Updated actively: " + settings.titleTextId);

        item.setChanged();
        item.notifyObservers();

        // For one-touch play selections the candidate loop may have changed the parent's help key,
        // so the grandparent is notified as well.
        if (item.getParent() != null) {
            item.getParent().setChanged();
            item.getParent().notifyObservers();

            if(item.isOneTouchPlaySelection() && item.getParent().getParent() != null) {
                item.getParent().getParent().setChanged();
                item.getParent().getParent().notifyObservers();
            }
        }
    }

    /**
     * Handles a pushed EULA notification. It updates up to two items whose own target is the audio
     * device log. Unlike fetchEulaStatus, it does not touch the device model.
     */
    public void updateEulaStatus(
            com.draratro.scalar.webapi.service.appcontrol.v1_0.common.struct.EulaNotifyStatus status) {
        if (status == null || !status.target.equals(audioDeviceLogKey)) {
            return;
        }
        final String[] keys = new String[]{"audio_device_log_confirm_status", "audio_device_log_link"};
        for (String key : keys) {
            ScalarTreeItem item = items.get(key);
            if (item == null) {
                continue;
            }
            final String eulaTarget = item.getSettingItem().getTarget();
            if (eulaTarget == null || !eulaTarget.equals(audioDeviceLogKey)) {
                continue;
            }
            // 通知内容をEulaStatusに変換して反映する
            com.draratro.scalar.webapi.service.appcontrol.v1_1.common.struct.EulaStatus notifyResult = new com.draratro.scalar.webapi.service.appcontrol.v1_1.common.struct.EulaStatus();
            notifyResult.target = status.target;
            notifyResult.agreement = status.agreement;
            notifyResult.url = status.url;
            notifyResult.settingRequired = status.settingRequired;
            notifyResult.version = status.version;

            final EciaPresenter presenter = new EciaPresenter(notifyResult);
            // Uses the same checked rule as fetchEulaStatus: the agreement state must be known and
            // the URL non-empty.
            boolean valid = presenter.getAgreeState() != EciaPresenter.AgreeState.UNKNOWN && !TextUtils.isEmpty(notifyResult.url);
            item.applyPresenter(presenter);
            item.setChecked(valid);
            item.setChanged();
            item.notifyObservers();
        }
    }

    /**
     * Applies a pushed change to the item matched by titleTextId. One-touch play selections do not
     * use the notification's availability flag. Instead they re-read their settings, and
     * updateSettings applies and notifies them. Every other item takes the availability flag
     * directly and notifies itself and its parent.
     */
    public void updatePassiveSetting(SettingsUpdate update) {
        if (update.titleTextId == null) return;
        final ScalarTreeItem item = items.get(update.titleTextId);
        if (item == null) {
            SpLog.error(TAG, "No item to update: " + update.titleTextId);
            return;
        }
        if (!item.hasChildren() || item.isMultiSliderWithPreset()) {
            item.getSettingItem().setHelpKey(update.apiMappingUpdate.currentValue);
            logSettingReset(item);
        }

        if (item.getDisplayType() == TreeItem.DisplayType.X_ONE_TOUCH_PLAY_SELECTION) {
            item.fetchSettings(new GetGeneralSettingsCallback() {
                @Override
                public void onGeneralSettings(GeneralSettingsInfo[] generalSettingsInfos) {
                    if (generalSettingsInfos == null) {
                        return;
                    }
                    updateSettings(generalSettingsInfos);
                }

                @Override
                public void onError(int code, String message) {
                    SpLog.error(TAG, "Error occurred: " + message);
                }
            });
        } else {
            item.getSettingItem().setEnabled(update.isAvailable);
            SpLog.info(TAG, "Updated passively: " + update.titleTextId);

            item.setChanged();
            item.notifyObservers();
            if (item.getParent() != null) {
                item.getParent().setChanged();
                item.getParent().notifyObservers();
            }
        }
    }

    /**
     * Applies the status to each child of the Alexa setup item. Only that parent is notified, not
     * each child. Nothing happens when the setup item is absent.
     */
    public void updateAlexaStatus(AlexaStatus.RegistrationStatus status) {
        // Alexaの連携状態が更新された場合の処理
        final ScalarTreeItem item = items.get("xxxx_alexa_setup_xxxx");
        if(item == null) {
            return;
        }
        for (ScalarTreeItem scalarTreeItem : item.getChildren()) {
            applyAlexaStatus(scalarTreeItem, status);
        }
        item.setChanged();
        item.notifyObservers();
    }

    /**
     * Changes only the enabled flag of the item named by the path, then notifies it and its
     * parent.
     */
    public void updateBooleanSetting(String path, boolean isAvailable) {
        final ScalarTreeItem item = items.get(path);
        if (item == null) {
            SpLog.error(TAG, "No item to update: " + path);
            return;
        }
        item.getSettingItem().setEnabled(isAvailable);
        SpLog.info(TAG, "Updated passively: " + path);

        item.setChanged();
        item.notifyObservers();

        if (item.getParent() != null) {
            item.getParent().setChanged();
            item.getParent().notifyObservers();
        }
    }

    /**
     * Applies each entry in order; updateActiveSetting skips null entries. Callers in this class
     * drop null arrays before calling.
     */
    public void updateSettings(GeneralSettingsInfo[] infos) {
        for (GeneralSettingsInfo info : infos) {
            updateActiveSetting(info);
        }
    }
}
