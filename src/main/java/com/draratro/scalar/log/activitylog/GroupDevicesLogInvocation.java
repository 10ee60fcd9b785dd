/*
 * Builds a list of logs for the changed members of the owner device's group. Invocation routes the
 * list to addLogs; an empty list counts as a failure.
 */
package com.draratro.scalar.log.activitylog;

import java.util.List;

import org.json.JSONObject;

class GroupDevicesLogInvocation extends ActivityLogClient.Invocation {
    final List devices;

    final Device ownerDevice;

    final ActivityLogClient client;

    GroupDevicesLogInvocation(final ActivityLogClient client, final Device ownerDevice, final List devices) {
        client.super();
        this.client = client;
        this.ownerDevice = ownerDevice;
        this.devices = devices;
    }

    protected List<JSONObject> createLog() {
        return client.logBuilder.buildChangedGroupLogs(ownerDevice, devices);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
