package com.draratro.scalar.log.activitylog;

import com.draratro.scalar.log.activitylog.util.DevLog;

import org.json.JSONObject;

class ActivityLogClient$7 extends ActivityLogClient.Invocation {
    final Device val$device;

    final ActivityLogClient client;

    ActivityLogClient$7(final ActivityLogClient this$0, final Device paramDevice) {
        this$0.super();
        this.client = this$0;
        this.val$device = paramDevice;
    }

    protected JSONObject createLog() {
        // A null device fails the call with a warning. Otherwise the device is dereferenced for
        // the debug line before the log is built.
        if (val$device == null) {
            DevLog.warn(ActivityLogClient.TAG, "addSelectRemoteDeviceLog create: device == null");
            return null;
        } else {
            DevLog.debug(ActivityLogClient.TAG, "addSelectRemoteDeviceLog create: device = " + val$device.toString());
            return client.logBuilder.buildSelectRemoteDeviceLog(val$device);
        }
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
