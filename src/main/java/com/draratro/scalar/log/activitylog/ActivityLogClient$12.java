package com.draratro.scalar.log.activitylog;

import org.json.JSONObject;

/**
 * Logs sent network settings for a device. A null from the builder makes invoke return false.
 */
class ActivityLogClient$12 extends ActivityLogClient.Invocation {
    final Device val$device;

    final ActivityLogClient client;

    ActivityLogClient$12(final ActivityLogClient this$0, final Device paramDevice) {
        this$0.super();
        this.client = this$0;
        this.val$device = paramDevice;
    }

    protected JSONObject createLog() {
        return client.logBuilder.buildSendNetworkSettingsLog(val$device);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
