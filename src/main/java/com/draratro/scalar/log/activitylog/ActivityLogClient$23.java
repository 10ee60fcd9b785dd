package com.draratro.scalar.log.activitylog;

import org.json.JSONObject;

/**
 * Logs dissolving a group by its owner device. A null from the builder makes invoke return false.
 */
class ActivityLogClient$23 extends ActivityLogClient.Invocation {
    final Device val$ownerDevice;

    final ActivityLogClient client;

    ActivityLogClient$23(final ActivityLogClient this$0, final Device paramDevice) {
        this$0.super();
        this.client = this$0;
        this.val$ownerDevice = paramDevice;
    }

    protected JSONObject createLog() {
        return client.logBuilder.buildDissolveGroupLog(val$ownerDevice);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
