package com.draratro.scalar.log.activitylog;

import org.json.JSONObject;

/**
 * Logs a failed network settings send for a device. A null result makes invoke return false.
 */
class ActivityLogClient$13 extends ActivityLogClient.Invocation {
    final Device val$device;

    final ActivityLogClient client;

    ActivityLogClient$13(final ActivityLogClient this$0, final Device paramDevice) {
        this$0.super();
        this.client = this$0;
        this.val$device = paramDevice;
    }

    protected JSONObject createLog() {
        return client.logBuilder.buildSendNetworkSettingsErrorLog(val$device);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
