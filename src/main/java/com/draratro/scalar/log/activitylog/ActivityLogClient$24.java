package com.draratro.scalar.log.activitylog;

import org.json.JSONObject;

/**
 * Logs a dissolved group for the owner device. A null result makes invoke return false.
 */
class ActivityLogClient$24 extends ActivityLogClient.Invocation {
    final Device val$ownerDevice;

    final ActivityLogClient client;

    ActivityLogClient$24(final ActivityLogClient this$0, final Device paramDevice) {
        this$0.super();
        this.client = this$0;
        this.val$ownerDevice = paramDevice;
    }

    protected JSONObject createLog() {
        return client.logBuilder.buildDissolvedGroupLog(val$ownerDevice);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
