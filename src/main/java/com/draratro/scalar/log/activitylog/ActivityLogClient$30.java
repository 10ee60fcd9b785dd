package com.draratro.scalar.log.activitylog;

import org.json.JSONObject;

/**
 * Logs a searched keyword event for the device. A null result makes invoke return false.
 */
class ActivityLogClient$30 extends ActivityLogClient.Invocation {
    final Device val$device;

    final ActivityLogClient client;

    ActivityLogClient$30(final ActivityLogClient this$0, final Device paramDevice) {
        this$0.super();
        this.client = this$0;
        this.val$device = paramDevice;
    }

    protected JSONObject createLog() {
        return client.logBuilder.buildSearchedKeywordLog(val$device);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
