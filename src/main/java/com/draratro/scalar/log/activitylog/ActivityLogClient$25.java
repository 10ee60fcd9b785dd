package com.draratro.scalar.log.activitylog;

import com.draratro.scalar.log.activitylog.util.DevLog;

import org.json.JSONObject;

class ActivityLogClient$25 extends ActivityLogClient.Invocation {
    final Device val$device;

    final ActivityLogClient client;

    ActivityLogClient$25(final ActivityLogClient this$0, final Device paramDevice) {
        this$0.super();
        this.client = this$0;
        this.val$device = paramDevice;
    }

    protected JSONObject createLog() {
        // A null device fails the call with a warning. It must be non-null past this point because
        // toString is called on it below.
        if (val$device == null) {
            DevLog.warn(ActivityLogClient.TAG, "addSelectGroupLog create: device == null");
            return null;
        } else {
            DevLog.debug(ActivityLogClient.TAG, "addSelectGroupLog create: device = " + val$device.toString());
            return client.logBuilder.buildSelectGroupLog(val$device);
        }
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
