/*
 * Builds the log for content played on a group through the device with a function id, and adds it
 * through Invocation.
 */
package com.draratro.scalar.log.activitylog;

import org.json.JSONObject;

class PlayedContentOnGroupLogInvocation extends ActivityLogClient.Invocation {
    final Device device;

    final DeviceFunctionID functionId;

    final ActivityLogClient client;

    PlayedContentOnGroupLogInvocation(final ActivityLogClient client, final Device device, final DeviceFunctionID functionId) {
        client.super();
        this.client = client;
        this.device = device;
        this.functionId = functionId;
    }

    protected JSONObject createLog() {
        // Neither argument is checked for null before the builder is called.
        return client.logBuilder.buildPlayedContentOnGroupLog(device, functionId);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
