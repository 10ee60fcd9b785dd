/*
 * Builds the played-content log from a device, a function id and a protocol, and passes it to
 * Invocation.
 */
package com.draratro.scalar.log.activitylog;

import org.json.JSONObject;

class DeviceFunctionProtocolLogInvocation extends ActivityLogClient.Invocation {
    final Device device;

    final DeviceFunctionID functionId;

    final ProtocolID protocol;

    final ActivityLogClient client;

    DeviceFunctionProtocolLogInvocation(final ActivityLogClient client, final Device device, final DeviceFunctionID functionId, final ProtocolID protocol) {
        client.super();
        this.client = client;
        this.device = device;
        this.functionId = functionId;
        this.protocol = protocol;
    }

    protected JSONObject createLog() {
        // None of the three arguments is checked here; they reach the builder as given, even when
        // null.
        return client.logBuilder.buildPlayedContentLog(device, functionId, protocol);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
