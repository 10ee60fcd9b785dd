/*
 * Builds one log per device of a newly created group under the owner device. Invocation sends the
 * non-empty list through addLogs, which skips null entries and returns false if any add fails.
 */
package com.draratro.scalar.log.activitylog;

import java.util.List;

import org.json.JSONObject;

class CreatedGroupDevicesLogInvocation extends ActivityLogClient.Invocation {
    final List devices;

    final Device ownerDevice;

    final ActivityLogClient client;

    CreatedGroupDevicesLogInvocation(final ActivityLogClient client, final Device ownerDevice, final List devices) {
        client.super();
        this.client = client;
        this.ownerDevice = ownerDevice;
        this.devices = devices;
    }

    protected List<JSONObject> createLog() {
        return client.logBuilder.buildCreatedGroupLog(ownerDevice, devices);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
