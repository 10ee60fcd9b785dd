/*
 * Builds the log for a group that has been dissolved, keyed by the owner device, and adds it
 * through Invocation.
 */
package com.draratro.scalar.log.activitylog;

import org.json.JSONObject;

class DissolvedGroupLogInvocation extends ActivityLogClient.Invocation {
    final Device ownerDevice;

    final ActivityLogClient client;

    DissolvedGroupLogInvocation(final ActivityLogClient client, final Device ownerDevice) {
        client.super();
        this.client = client;
        this.ownerDevice = ownerDevice;
    }

    protected JSONObject createLog() {
        return client.logBuilder.buildDissolvedGroupLog(ownerDevice);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
