package com.draratro.scalar.log.activitylog;

import java.util.List;

import org.json.JSONObject;

class ActivityLogClient$21 extends ActivityLogClient.Invocation {
    final List val$devices;

    final Device val$ownerDevice;

    final ActivityLogClient client;

    ActivityLogClient$21(final ActivityLogClient this$0, final Device paramDevice, final List paramList) {
        this$0.super();
        this.client = this$0;
        this.val$ownerDevice = paramDevice;
        this.val$devices = paramList;
    }

    /**
     * Returns several logs for the owner and its members. An empty list fails the call, and each
     * entry is added separately.
     */
    protected List<JSONObject> createLog() {
        return client.logBuilder.buildCreatedGroupLog(val$ownerDevice, val$devices);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
