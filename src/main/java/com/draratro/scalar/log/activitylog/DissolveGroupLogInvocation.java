/*
 * Builds the log for the owner device dissolving its group, and adds it through Invocation.
 */
package com.draratro.scalar.log.activitylog;

import org.json.JSONObject;

class DissolveGroupLogInvocation extends ActivityLogClient.Invocation {
    final Device ownerDevice;

    final ActivityLogClient client;

    DissolveGroupLogInvocation(final ActivityLogClient client, final Device ownerDevice) {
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
