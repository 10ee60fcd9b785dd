package com.draratro.scalar.log.activitylog;

import java.util.List;

import org.json.JSONObject;

class ActivityLogClient$22 extends ActivityLogClient.Invocation {
    final List val$devices;

    final Device val$ownerDevice;

    final ActivityLogClient client;

    ActivityLogClient$22(final ActivityLogClient this$0, final Device paramDevice, final List paramList) {
        this$0.super();
        this.client = this$0;
        this.val$ownerDevice = paramDevice;
        this.val$devices = paramList;
    }

    /**
     * Returns one log per group entry. An empty list fails the call, and null entries are skipped.
     */
    protected List<JSONObject> createLog() {
        return client.logBuilder.buildChangedGroupLogs(val$ownerDevice, val$devices);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
