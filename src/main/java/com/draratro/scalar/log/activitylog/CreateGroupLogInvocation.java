/*
 * Builds the log for a group created by the owner device and passes it to Invocation to add.
 */
package com.draratro.scalar.log.activitylog;

import org.json.JSONObject;

class CreateGroupLogInvocation extends ActivityLogClient.Invocation {
    final Device ownerDevice;

    final ActivityLogClient client;

    CreateGroupLogInvocation(final ActivityLogClient client, final Device ownerDevice) {
        client.super();
        this.client = client;
        this.ownerDevice = ownerDevice;
    }

    protected JSONObject createLog() {
        // The owner device is passed to the builder without a null check.
        return client.logBuilder.buildCreateGroupLog(ownerDevice);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
