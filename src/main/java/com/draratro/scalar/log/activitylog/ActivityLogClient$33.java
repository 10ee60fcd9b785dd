package com.draratro.scalar.log.activitylog;

import com.draratro.scalar.log.activitylog.util.DevLog;

import org.json.JSONObject;

class ActivityLogClient$33 extends ActivityLogClient.Invocation {
    final Device val$device;

    final Setting val$setting;

    final ActivityLogClient client;

    ActivityLogClient$33(final ActivityLogClient this$0, final Setting paramSetting, final Device paramDevice) {
        this$0.super();
        this.client = this$0;
        this.val$setting = paramSetting;
        this.val$device = paramDevice;
    }

    protected JSONObject createLog() {
        // The setting is required, and a null one fails the call. The device goes to the builder
        // unchecked and may be null.
        if (val$setting == null) {
            DevLog.warn(ActivityLogClient.TAG, "addSelectRemoteDeviceSettingLog crete: setting == null");
            return null;
        } else {
            DevLog.debug(ActivityLogClient.TAG, "addSelectRemoteDeviceSettingLog crete: setting = " + val$setting.toString());
            return client.logBuilder.buildSelectRemoteDeviceSettingLog(val$device, val$setting);
        }
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
