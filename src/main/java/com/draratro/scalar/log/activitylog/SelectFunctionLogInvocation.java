/*
 * Builds the log for a function selected on another device with a given protocol. Only a null
 * functionId stops the build: createLog returns null, so Invocation.addObject logs an error and
 * invoke() returns false without adding a log.
 */
package com.draratro.scalar.log.activitylog;

import com.draratro.scalar.log.activitylog.util.DevLog;

import org.json.JSONObject;

class SelectFunctionLogInvocation extends ActivityLogClient.Invocation {
    final DeviceFunctionID functionId;

    final Device device;

    final ProtocolID protocol;

    final ActivityLogClient client;

    SelectFunctionLogInvocation(final ActivityLogClient client, final DeviceFunctionID functionId, final Device device, final ProtocolID protocol) {
        client.super();
        this.client = client;
        this.functionId = functionId;
        this.device = device;
        this.protocol = protocol;
    }

    protected JSONObject createLog() {
        // Only functionId is checked here; device and protocol go on to the builder.
        if (functionId == null) {
            DevLog.warn(ActivityLogClient.TAG, "addSelectFunctionLog create: functionId == null");
            return null;
        } else {
            DevLog.debug(ActivityLogClient.TAG, "addSelectFunctionLog create: functionId = " + functionId + " w/" + device.toString());
            // The protocol is passed to the builder as given.
            return client.logBuilder.buildSelectFunctionLog(functionId, device, protocol);
        }
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
