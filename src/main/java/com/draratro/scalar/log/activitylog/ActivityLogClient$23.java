package com.draratro.scalar.log.activitylog;

import org.json.JSONObject;

/**
 * Logs dissolving a group by its owner device. A null from the builder makes invoke return false.
 */
class ActivityLogClient$23 extends ActivityLogClient.Invocation {
    final Device ownerDevice;

    final ActivityLogClient client;

    ActivityLogClient$23(final ActivityLogClient client, final Device ownerDevice) {
        client.super();
        this.client = client;
        this.ownerDevice = ownerDevice;
    }

    protected JSONObject createLog() {
        return client.logBuilder.buildDissolveGroupLog(ownerDevice);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
