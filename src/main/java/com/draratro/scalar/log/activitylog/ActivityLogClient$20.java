package com.draratro.scalar.log.activitylog;

import org.json.JSONObject;

/**
 * Logs creation of a group by its owner device. A null result makes invoke return false.
 */
class ActivityLogClient$20 extends ActivityLogClient.Invocation {
    final Device val$ownerDevice;

    final ActivityLogClient client;

    ActivityLogClient$20(final ActivityLogClient this$0, final Device paramDevice) {
        this$0.super();
        this.client = this$0;
        this.val$ownerDevice = paramDevice;
    }

    protected JSONObject createLog() {
        return client.logBuilder.buildCreateGroupLog(val$ownerDevice);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
