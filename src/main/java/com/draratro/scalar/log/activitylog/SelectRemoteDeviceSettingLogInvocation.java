/*
 * Builds the log for a setting selected for a remote device. The constructor takes the setting
 * before the device, while the builder takes the device first. A null setting yields null, so
 * invoke() returns false.
 */
package com.draratro.scalar.log.activitylog;

import com.draratro.scalar.log.activitylog.util.DevLog;

import org.json.JSONObject;

class SelectRemoteDeviceSettingLogInvocation extends ActivityLogClient.Invocation {
    final Device device;

    final Setting setting;

    final ActivityLogClient client;

    SelectRemoteDeviceSettingLogInvocation(final ActivityLogClient client, final Setting setting, final Device device) {
        client.super();
        this.client = client;
        this.setting = setting;
        this.device = device;
    }

    protected JSONObject createLog() {
        // Only the setting is checked; device may be null and is still passed to the builder.
        if (setting == null) {
            DevLog.warn(ActivityLogClient.TAG, "addSelectRemoteDeviceSettingLog crete: setting == null");
            return null;
        } else {
            // Setting is non-null here, so calling toString() on it is fine.
            DevLog.debug(ActivityLogClient.TAG, "addSelectRemoteDeviceSettingLog crete: setting = " + setting.toString());
            return client.logBuilder.buildSelectRemoteDeviceSettingLog(device, setting);
        }
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
