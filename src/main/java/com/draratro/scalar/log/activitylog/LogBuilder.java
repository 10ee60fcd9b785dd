/*
 * Builds the JSON activity-log records the app sends for user and device events. Each builder
 * starts from createBaseLog, which fills the shared fields from MandatoryParamFetcher. It then
 * adds an event payload under "d" and, for some events, the current device's name and model under
 * "cd". Group members and app lists are split into pages of five, one log per page, each carrying
 * its index range and the total. Builders catch JSONException, log it through DevLog and return
 * null instead of throwing, and the fetcher getters are called again for every log built.
 */
package com.draratro.scalar.log.activitylog;

import com.draratro.scalar.log.activitylog.util.DevLog;
import com.draratro.scalar.log.activitylog.util.LogStringConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LogBuilder {

    /**
     * Tag passed to every DevLog call from this class.
     */
    private static final String TAG = LogBuilder.class.getSimpleName();
    /**
     * Source of every common field written by fillCommonFields; its getters are queried anew each
     * time a log is built.
     */
    private final MandatoryParamFetcher mandatoryFetcher;
    private final OptionalParamFetcher optionalFetcher;

    LogBuilder(
            MandatoryParamFetcher mandatoryFetcher,
            OptionalParamFetcher optionalFetcher) {
        this.mandatoryFetcher = mandatoryFetcher;
        this.optionalFetcher = optionalFetcher;
    }

    /**
     * Builds one log per page of up to five slaves, each repeating the master and the total count.
     * Null or empty slaves give an empty list, not null. Example: 12 slaves give pages [0,5),
     * [5,10) and [10,12), so three logs.
     */
    private List<JSONObject> createGroupLogs(
            Device master,
            List<Device> slaves,
            EventID groupEventId) throws JSONException {
        int numSlaves;
        List<JSONObject> result;
        if (slaves == null || slaves.size() <= 0) {
            DevLog.debug(TAG, "createGroupListLog: slaves == null || slaves.size() <= 0");
            // Collections.emptyList() is immutable, so callers must not add to the returned list
            // in this case.
            result = Collections.emptyList();
        } else {
            // Slaves are split into pages, one log per page.
            int windowSize = 5;
            int fromIndex = 0;
            int toIndex = windowSize;
            numSlaves = slaves.size();
            // Capacity is the page count rounded up: 12 slaves give 12 % 5 = 2 > 0, so 12 / 5 + 1
            // = 3; 10 slaves give exactly 2.
            List<JSONObject> groupListLogs = new ArrayList<JSONObject>(
                    numSlaves % windowSize > 0 ? numSlaves / windowSize + 1 : numSlaves / windowSize);
            while (fromIndex < numSlaves) {
                // Clamps the last page so subList never runs past the end; with 12 slaves the
                // third page ends at 12, not 15.
                if (toIndex > numSlaves) {
                    toIndex = numSlaves;
                }
                // subList is a view backed by slaves and is read fully here, before the loop moves
                // on to the next page.
                JSONObject log = createGroupPage(
                        groupEventId,
                        fromIndex,
                        toIndex,
                        numSlaves,
                        master,
                        slaves.subList(fromIndex, toIndex));
                groupListLogs.add(log);
                // The next page starts where this one ended, so no slave is skipped or repeated.
                fromIndex = toIndex;
                toIndex += windowSize;
            }
            result = groupListLogs;
        }
        return result;
    }

    /**
     * Setting as a three-element array in the fixed order category, label, value; setting must be
     * non-null.
     */
    private static JSONArray settingArray(Setting setting) {
        return new JSONArray()
                .put(setting.getCategory())
                .put(setting.getLabel())
                .put(setting.getValue());
    }

    /**
     * Payload layout: master name, master renderer id, fromIndex, endIndex (exclusive), total,
     * then one encoded name per slave on this page. Indices are written as strings, so the second
     * page of 12 reads "5","10","12" followed by five names.
     */
    private JSONObject createGroupPage(
            EventID eventId,
            int fromIndex,
            int endIndex,
            int numSlaves,
            Device master,
            List<Device> slavesPage)
                    throws JSONException {
        JSONObject result = createBaseLog(eventId.getCode());
        JSONArray d = deviceArray(master);
        d.put(String.valueOf(fromIndex));
        d.put(String.valueOf(endIndex));
        d.put(String.valueOf(numSlaves));
        for (Device slave : slavesPage) {
            d.put(LogStringConverter.encodeUrl(slave.getName()));
        }
        result.put("d", d);
        return result;
    }

    /**
     * Every builder begins here, so each log carries the same common fields before its
     * event-specific payload is added.
     */
    private JSONObject createBaseLog(String eventCode) throws JSONException {
        JSONObject log = new JSONObject();
        return fillCommonFields(log, eventCode);
    }

    /**
     * Writes the thirteen common keys into log and returns the same object. If a getter returns
     * null, org.json's put removes the key rather than storing null, so that field is missing from
     * the log. "t" and "T" are separate keys because JSON keys are case-sensitive.
     */
    private JSONObject fillCommonFields(JSONObject log, String eventCode)
            throws JSONException {
        log.put("cid", mandatoryFetcher.getClientId());
        log.put("r", mandatoryFetcher.getRegion());
        log.put("p", mandatoryFetcher.getPlatformId());
        // The device name goes through encodeUrlTruncated with limit 127 and marker "..."; the
        // model name below uses limit 63.
        log.put("n", LogStringConverter.encodeUrlTruncated(mandatoryFetcher.getDeviceName(), 127, "..."));
        log.put("s", mandatoryFetcher.getServiceId());
        log.put("o", mandatoryFetcher.getOsVersion());
        log.put("l", LogStringConverter.encodeUrl(mandatoryFetcher.getLanguage()));
        log.put("t", mandatoryFetcher.getTimestamp());
        log.put("T", mandatoryFetcher.getTimeZone());
        log.put("m", LogStringConverter.encodeUrlTruncated(mandatoryFetcher.getModelName(), 63, "..."));
        log.put("a", mandatoryFetcher.getAppVersion());
        // Joins the screen and sub-screen codes with a dot, e.g. codes "10" and "2" give "10.2".
        // Both getters must return non-null, or getCode throws.
        log.put("sid", mandatoryFetcher.getScreenId().getCode() + "." + mandatoryFetcher.getSubScreenId().getCode());
        log.put("e", eventCode);
        return log;
    }

    /**
     * "cd" always has two elements, name then model. A null device still yields two
     * encodeUrl(null) entries, so the array keeps its shape.
     */
    private void addDeviceInfo(JSONObject log, Device device) throws JSONException {
        JSONArray cd = new JSONArray();
        if (device == null) {
            cd.put(LogStringConverter.encodeUrl(null));
            cd.put(LogStringConverter.encodeUrl(null));
        } else {
            cd.put(LogStringConverter.encodeUrl(device.getName()));
            cd.put(LogStringConverter.encodeUrl(device.getModel()));
        }
        log.put("cd", cd);
    }

    /**
     * Returns the raw udn, friendly name and model name, not URL-encoded. A null device gives
     * three null entries, so the positions stay fixed.
     */
    private static JSONArray upnpDeviceArray(UPnPDevice upnpDevice) {
        String udn = null;
        String friendlyName = null;
        String modelName = null;
        if (upnpDevice != null) {
            udn = upnpDevice.getUdn();
            friendlyName = upnpDevice.getFriendlyName();
            modelName = upnpDevice.getModelName();
        }

        JSONArray d = new JSONArray();
        d.put(udn)
                .put(friendlyName)
                .put(modelName);
        return d;
    }

    /**
     * Returns the raw name and renderer id, or two nulls for a null device. Callers append further
     * values such as protocol or slave data to this array.
     */
    private static JSONArray deviceArray(Device device) {
        String deviceId = null;
        String rendererId = null;
        if (device != null) {
            deviceId = device.getName();
            rendererId = device.getRendererId();
        }
        JSONArray deviceArray = new JSONArray();
        deviceArray.put(deviceId).put(rendererId);
        return deviceArray;
    }

    /**
     * Returns one log per page of five devices, an empty list when devices is null or empty, or
     * null if JSON building fails.
     */
    List<JSONObject> buildCreatedGroupLog(Device master, List<Device> devices) {
        List<JSONObject> logs = null;
        try {
            logs = createGroupLogs(master, devices, EventID.CREATED_GROUP);
        } catch (JSONException e) {
            DevLog.logException(TAG, e);
        }
        return logs;
    }

    /**
     * Pages allAppList in fives through buildApplicationListLog, e.g. 7 apps give [0,5) and [5,7).
     * allAppList must be non-null, and an empty list yields an empty result. A page whose build
     * fails adds a null element rather than stopping the loop.
     */
    List<JSONObject> buildAppListLogs(List<AppInfo> allAppList) {
        List<JSONObject> appListLogItemList = new ArrayList<JSONObject>();
        int fromIndex = 0;
        int toIndex = 5;
        int size = allAppList.size();
        while (fromIndex < size) {
            if (toIndex > size) {
                toIndex = size;
            }
            JSONObject appListLogItem = buildApplicationListLog(
                    fromIndex,
                    toIndex,
                    size,
                    allAppList.subList(fromIndex, toIndex));
            appListLogItemList.add(appListLogItem);
            fromIndex = toIndex;
            toIndex = toIndex + 5;
        }
        return appListLogItemList;
    }

    /**
     * Writes seven string values in parameter order. Numbers go through String.valueOf, so 0.5f
     * becomes "0.5", and the two booleans become "1" or "0".
     */
    JSONObject buildDeviceSettingsLog(int powerStatus,
                                      int pinpControl,
                                      int wolSettings,
                                      float audioLevel,
                                      float headPhonesLevel,
                                      boolean isUsefulVolume,
                                      boolean useWakeOnBT) {
        String showWol = isUsefulVolume ? "1" : "0";
        String showWakeOnBT = useWakeOnBT ? "1" : "0";

        JSONObject log;
        try {
            log = createBaseLog(EventID.DEVICE_SETTINGS.getCode());
            JSONArray d = new JSONArray();
            d.put(String.valueOf(powerStatus));
            d.put(String.valueOf(pinpControl));
            d.put(String.valueOf(wolSettings));
            d.put(String.valueOf(audioLevel));
            d.put(String.valueOf(headPhonesLevel));
            d.put(showWol);
            d.put(showWakeOnBT);
            log.put("d", d);
        } catch (JSONException e) {
            DevLog.logException(TAG, e);
            return null;
        }

        return log;
    }

    /**
     * Payload: fromIndex, endIndex, total, then an id code and name pair per app, so a page of two
     * apps has seven elements. Names pass through encodeUrlTruncated with limit 63. Failure is
     * logged at debug level and yields null.
     */
    JSONObject buildApplicationListLog(int fromIndex,
                                       int endIndex,
                                       int numAllApps,
                                       List<AppInfo> appList) {
        JSONObject result;
        try {
            result = createBaseLog(EventID.APPLICATION_LIST.getCode());
            JSONArray d = new JSONArray();
            d.put(String.valueOf(fromIndex));
            d.put(String.valueOf(endIndex));
            d.put(String.valueOf(numAllApps));
            for (AppInfo appInfo : appList) {
                d.put(appInfo.getId().getCode());
                d.put(LogStringConverter.encodeUrlTruncated(appInfo.getName(), 63, "..."));
            }
            result.put("d", d);
        } catch (JSONException e) {
            DevLog.debug(TAG, "cannot add Application List Log becauseof JSONException");
            return null;
        }
        return result;
    }

    /**
     * The result carries only the common fields from createBaseLog.
     */
    JSONObject buildApplicationStartLog(long appStartupTimeMs) {
        JSONObject result;
        try {
            result = createBaseLog(EventID.APPLICATION_START.getCode());
        } catch (JSONException e) {
            DevLog.logException(TAG, e);
            return null;
        }
        return result;
    }

    /**
     * "d" holds the long itself as a JSON number, unlike the string-valued arrays elsewhere; "cd"
     * describes the device.
     */
    JSONObject buildHideScreenLog(long hideTimeMs, Device device) {
        JSONObject result;
        try {
            result = createBaseLog(EventID.HIDE_SCREEN.getCode());
            result.put("d", hideTimeMs);
            addDeviceInfo(result, device);
        } catch (JSONException e) {
            DevLog.logException(TAG, e);
            return null;
        }
        return result;
    }

    /**
     * Payload is the app's id code and its name passed through encodeUrlTruncated with limit 63;
     * appInfo and its id must be non-null.
     */
    JSONObject buildLaunchAnotherAppLog(AppInfo appInfo) {
        JSONObject result;
        try {
            result = createBaseLog(EventID.LAUNCH_ANOTHER_APP.getCode());
            JSONArray d = new JSONArray();
            d.put(appInfo.getId().getCode());
            d.put(LogStringConverter.encodeUrlTruncated(appInfo.getName(), 63, "..."));
            result.put("d", d);
        } catch (JSONException e) {
            DevLog.logException(TAG, e);
            return null;
        }
        return result;
    }

    /**
     * "d" holds the category id object itself rather than an array; "cd" describes the current
     * device.
     */
    JSONObject buildSearchedApplicationLog(ApplicationCategoryId categoryId, Device currentDevice) {
        JSONObject result;
        try {
            result = createBaseLog(EventID.SEARCHED_APPLICATION_BY_VOICE.getCode());
            result.put("d", categoryId);
            addDeviceInfo(result, currentDevice);
        } catch (JSONException e) {
            DevLog.logException(TAG, e);
            return null;
        }
        return result;
    }

    /**
     * Payload: name (limit 127), model (limit 63) and the raw renderer id. tappedDevice must be
     * non-null, since no null check precedes these calls.
     */
    JSONObject buildSelectRemoteDeviceLog(Device tappedDevice) {
        JSONObject result;
        try {
            result = createBaseLog(EventID.SELECT_REMOTE_DEVICE.getCode());
            JSONArray d = new JSONArray();
            d.put(LogStringConverter.encodeUrlTruncated(tappedDevice.getName(), 127, "..."))
                    .put(LogStringConverter.encodeUrlTruncated(tappedDevice.getModel(), 63, "..."))
                    .put(tappedDevice.getRendererId());
            result.put("d", d);
        } catch (JSONException e) {
            DevLog.logException(TAG, e);
            return null;
        }
        return result;
    }

    /**
     * Appends the function id object after the device name and renderer id.
     */
    JSONObject buildPlayedContentOnGroupLog(Device tappedDevice, DeviceFunctionID functionId) {
        JSONObject result;
        try {
            result = createBaseLog(EventID.PLAYED_CONTENT_ON_GROUP.getCode());
            result.put("d", deviceArray(tappedDevice).put(functionId));
        } catch (JSONException e) {
            DevLog.logException(TAG, e);
            return null;
        }
        return result;
    }

    /**
     * A null function type or protocol falls back to its UNKNOWN constant, so "d" always has two
     * codes, e.g. a null protocol gives "0". "cd" is added after "d".
     */
    JSONObject buildPlayedContentLog(Device currentDevice,
                                     DeviceFunctionID functionType,
                                     ProtocolID protocolID) {
        try {
            JSONObject result = createBaseLog(EventID.PLAYED_CONTENT.getCode());
            JSONArray d = new JSONArray();
            DeviceFunctionID typeCode = functionType == null
                    ? DeviceFunctionID.UNKNOWN
                    : functionType;
            d.put(typeCode.getCode())
                    .put(protocolID == null ? ProtocolID.UNKNOWN.getCode() : protocolID.getCode());
            result.put("d", d);
            addDeviceInfo(result, currentDevice);
            return result;
        } catch (JSONException e) {
            DevLog.logException(TAG, e);
            return null;
        }
    }

    /**
     * Same device fields as buildSelectRemoteDeviceLog plus the protocol code, with "0" (UNKNOWN)
     * when protocol is null. tappedDevice must be non-null.
     */
    JSONObject buildConnectRemoteDeviceLog(Device tappedDevice, ProtocolID protocol) {
        try {
            JSONObject result = createBaseLog(EventID.CONNECT_REMOTE_DEVICE.getCode());
            JSONArray d = new JSONArray();
            d.put(LogStringConverter.encodeUrlTruncated(tappedDevice.getName(), 127, "..."))
                    .put(LogStringConverter.encodeUrlTruncated(tappedDevice.getModel(), 63, "..."))
                    .put(tappedDevice.getRendererId())
                    .put(protocol == null ? ProtocolID.UNKNOWN.getCode() : protocol.getCode());
            result.put("d", d);
            return result;
        } catch (JSONException e) {
            DevLog.logException(TAG, e);
            return null;
        }
    }

    /**
     * Extends the connect payload with a feature code, using FeatureID.UNKNOWN when featureId is
     * null, so the array always has five entries.
     */
    JSONObject buildConnectedRemoteDeviceLog(
            Device tappedDevice,
            ProtocolID protocol,
            FeatureID featureId) {
        try {
            JSONObject result = createBaseLog(EventID.CONNECTED_REMOTE_DEVICE.getCode());
            JSONArray d = new JSONArray();
            d.put(LogStringConverter.encodeUrlTruncated(tappedDevice.getName(), 127, "..."))
                    .put(LogStringConverter.encodeUrlTruncated(tappedDevice.getModel(), 63, "..."))
                    .put(tappedDevice.getRendererId())
                    .put(protocol == null ? ProtocolID.UNKNOWN.getCode() : protocol.getCode())
                    .put(featureId == null ? FeatureID.UNKNOWN.getCode() : featureId.getCode());
            result.put("d", d);
            return result;
        } catch (JSONException e) {
            DevLog.logException(TAG, e);
            return null;
        }
    }

    /**
     * "cd" takes the device fields, and "d" the setting's category, label and value; setting must
     * be non-null.
     */
    JSONObject buildSelectRemoteDeviceSettingLog(Device possibleActiveDevice, Setting setting) {
        JSONObject result;
        try {
            result = createBaseLog(EventID.SELECT_REMOTE_DEVICE_SETTING.getCode());
            addDeviceInfo(result, possibleActiveDevice);
            result.put("d", settingArray(setting));
        } catch (JSONException e) {
            DevLog.logException(TAG, e);
            return null;
        }
        return result;
    }

    /**
     * "d" is the single function code string; functionId must be non-null, unlike the builders
     * that fall back to UNKNOWN.
     */
    JSONObject buildSearchedFunctionLog(DeviceFunctionID functionId, Device currentDevice) {
        JSONObject result;
        try {
            result = createBaseLog(EventID.SEARCHED_FUNCTION_BY_VOICE.getCode());
            result.put("d", functionId.getCode());
            addDeviceInfo(result, currentDevice);
        } catch (JSONException e) {
            DevLog.logException(TAG, e);
            return null;
        }
        return result;
    }

    /**
     * functionId must be non-null, but a null protocol falls back to ProtocolID.UNKNOWN's code
     * "0".
     */
    JSONObject buildSelectFunctionLog(
            DeviceFunctionID functionId,
            Device tappedDevice,
            ProtocolID protocolID) {
        try {
            JSONObject result = createBaseLog(EventID.SELECT_FUNCTION.getCode());
            JSONArray d = new JSONArray();
            d.put(functionId.getCode())
                    .put(protocolID == null ? ProtocolID.UNKNOWN.getCode() : protocolID.getCode());
            result.put("d", d);
            addDeviceInfo(result, tappedDevice);
            return result;
        } catch (JSONException e) {
            DevLog.logException(TAG, e);
            return null;
        }
    }

    /**
     * The screen recorded in "sid" comes from the fetcher; this log adds only "cd".
     */
    JSONObject buildShowScreenLog(ScreenID screenId, Device currentDevice) {
        JSONObject result;
        try {
            result = createBaseLog(EventID.SHOW_SCREEN.getCode());
            addDeviceInfo(result, currentDevice);
        } catch (JSONException e) {
            DevLog.logException(TAG, e);
            return null;
        }
        return result;
    }

    /**
     * A null device still produces a three-entry "d" of nulls.
     */
    JSONObject buildDiscoveredMediaServerLog(UPnPDevice upnpDevice) {
        JSONObject result;
        try {
            result = createBaseLog(EventID.DISCOVERED_MEDIA_SERVER.getCode());
            result.put("d", upnpDeviceArray(upnpDevice));
        } catch (JSONException e) {
            DevLog.logException(TAG, e);
            return null;
        }
        return result;
    }

    /**
     * Adds a fourth entry, "2" when the renderer reports playable and "1" otherwise. A null
     * renderer is treated as not playable and gives "1".
     */
    JSONObject buildDiscoveredMediaRendererLog(UPnPMediaRenderer upnpDevice) {
        try {
            JSONObject result = createBaseLog(EventID.DISCOVERED_MEDIA_RENDERER.getCode());
            String udn = null;
            String friendlyName = null;
            String modelName = null;
            boolean playable = false;
            if (upnpDevice != null) {
                udn = upnpDevice.getUdn();
                friendlyName = upnpDevice.getFriendlyName();
                modelName = upnpDevice.getModelName();
                playable = upnpDevice.getPlayable();
            }

            JSONArray d = new JSONArray();
            d.put(udn)
                    .put(friendlyName)
                    .put(modelName)
                    .put(playable ? "2" : "1");
            result.put("d", d);
            return result;
        } catch (JSONException e) {
            DevLog.logException(TAG, e);
            return null;
        }
    }

    /**
     * "d" holds the UI part id object itself; "cd" describes the current device.
     */
    JSONObject buildSelectViewLog(UiPartId uiInfoLogId, Device currentDevice) {
        JSONObject result;
        try {
            result = createBaseLog(EventID.SELECT_VIEW.getCode());
            result.put("d", uiInfoLogId);
            addDeviceInfo(result, currentDevice);
        } catch (JSONException e) {
            DevLog.logException(TAG, e);
            return null;
        }
        return result;
    }

    /**
     * "d" always has six entries: title, artist and player each through encodeUrlTruncated with
     * limit 127, two empty strings, then the function code or "" when functionId is null. The
     * fixed count keeps each value at the same index. Failure is logged at debug level.
     */
    JSONObject buildPlayMusicLog(
            String trackTitle,
            String artistName,
            String playerName,
            DeviceFunctionID functionId) {

        JSONObject result;
        try {
            result = createBaseLog(EventID.PLAY_MUSIC.getCode());
            JSONArray d = new JSONArray();
            d.put(LogStringConverter.encodeUrlTruncated(trackTitle, 127, "..."));
            d.put(LogStringConverter.encodeUrlTruncated(artistName, 127, "..."));
            d.put(LogStringConverter.encodeUrlTruncated(playerName, 127, "..."));
            d.put("");
            d.put("");
            if (functionId != null) {
                d.put(functionId.getCode());
            } else {
                d.put("");
            }
            result.put("d", d);
        } catch (JSONException e) {
            DevLog.debug(TAG, "cannot add Play Music Log becauseof JSONException");
            return null;
        }
        return result;
    }

    /**
     * Same paging as buildCreatedGroupLog under the CHANGED_GROUP event; null devices give an
     * empty list and a JSON failure gives null.
     */
    List<JSONObject> buildChangedGroupLogs(Device master, List<Device> devices) {
        List<JSONObject> logList = null;
        try {
            logList = createGroupLogs(master, devices, EventID.CHANGED_GROUP);
        } catch (JSONException e) {
            DevLog.logException(TAG, e);
            return null;
        }
        return logList;
    }

    /**
     * "d" is the long value written as a JSON number.
     */
    JSONObject buildApplicationStopLog(long appStartupTimeMs) {
        JSONObject result;
        try {
            result = createBaseLog(EventID.APPLICATION_STOP.getCode());
            result.put("d", appStartupTimeMs);
        } catch (JSONException e) {
            DevLog.logException(TAG, e);
            return null;
        }
        return result;
    }

    /**
     * Only the common fields and "cd" are written.
     */
    JSONObject buildSendNetworkSettingsLog(Device currentDevice) {
        JSONObject result;
        try {
            result = createBaseLog(EventID.SEND_NETWORK_SETTINGS.getCode());
            addDeviceInfo(result, currentDevice);
        } catch (JSONException e) {
            DevLog.logException(TAG, e);
            return null;
        }
        return result;
    }

    /**
     * Device name and renderer id, then the protocol code, or "0" when protocolId is null.
     */
    JSONObject buildConnectGroupLog(Device device, ProtocolID protocolId) {
        try {
            JSONObject result = createBaseLog(EventID.CONNECT_GROUP.getCode());
            JSONArray d = deviceArray(device);
            d.put(protocolId == null ? ProtocolID.UNKNOWN.getCode() : protocolId.getCode());
            result.put("d", d);
            return result;
        } catch (JSONException e) {
            DevLog.logException(TAG, e);
            return null;
        }
    }

    /**
     * Appends protocol and feature codes, each falling back to its UNKNOWN constant when null,
     * giving four entries.
     */
    JSONObject buildConnectedGroupLog(Device device, ProtocolID protocolId, FeatureID featureId) {
        try {
            JSONObject result = createBaseLog(EventID.CONNECTED_GROUP.getCode());
            JSONArray d = deviceArray(device);
            d.put(protocolId == null ? ProtocolID.UNKNOWN.getCode() : protocolId.getCode())
                    .put(featureId == null ? FeatureID.UNKNOWN.getCode() : featureId.getCode());
            result.put("d", d);
            return result;
        } catch (JSONException e) {
            DevLog.logException(TAG, e);
            return null;
        }
    }

    /**
     * "d" is fixed: an empty string, then the TANDEM_BT and BLUETOOTH constants; only "cd" depends
     * on the argument.
     */
    JSONObject buildSendNetworkSettingsErrorLog(Device currentDevice) {
        JSONObject result;
        try {
            result = createBaseLog(EventID.SEND_NETWORK_SETTINGS_ERROR.getCode());
            JSONArray d = new JSONArray();
            d.put("")
                    .put(ProtocolID.TANDEM_BT)
                    .put(InterfaceID.BLUETOOTH);
            result.put("d", d);
            addDeviceInfo(result, currentDevice);
        } catch (JSONException e) {
            DevLog.logException(TAG, e);
            return null;
        }
        return result;
    }

    /**
     * "d" is just deviceArray(device), two nulls when device is null; the three group builders
     * below differ only in event id.
     */
    JSONObject buildCreateGroupLog(Device device) {
        JSONObject tmpLog;
        try {
            tmpLog = createBaseLog(EventID.CREATE_GROUP.getCode());
            tmpLog.put("d", deviceArray(device));
        } catch (JSONException e) {
            DevLog.logException(TAG, e);
            return null;
        }
        return tmpLog;
    }

    JSONObject buildDissolveGroupLog(Device device) {
        JSONObject tmpLog;
        try {
            tmpLog = createBaseLog(EventID.DISSOLVE_GROUP.getCode());
            tmpLog.put("d", deviceArray(device));
        } catch (JSONException e) {
            DevLog.logException(TAG, e);
            return null;
        }
        return tmpLog;
    }

    JSONObject buildDissolvedGroupLog(Device device) {
        JSONObject tmpLog;
        try {
            tmpLog = createBaseLog(EventID.DISSOLVED_GROUP.getCode());
            tmpLog.put("d", deviceArray(device));
        } catch (JSONException e) {
            DevLog.logException(TAG, e);
            return null;
        }
        return tmpLog;
    }

    JSONObject buildSelectGroupLog(Device device) {
        JSONObject tmpLog;
        try {
            tmpLog = createBaseLog(EventID.SELECT_GROUP.getCode());
            tmpLog.put("d", deviceArray(device));
        } catch (JSONException e) {
            DevLog.logException(TAG, e);
            return null;
        }
        return tmpLog;
    }

    JSONObject buildSearchedKeywordLog(Device currentDevice) {
        JSONObject tmpLog;
        try {
            tmpLog = createBaseLog(EventID.SEARCHED_KEYWORD_BY_VOICE.getCode());
            addDeviceInfo(tmpLog, currentDevice);
        } catch (JSONException e) {
            DevLog.logException(TAG, e);
            return null;
        }
        return tmpLog;
    }
}
