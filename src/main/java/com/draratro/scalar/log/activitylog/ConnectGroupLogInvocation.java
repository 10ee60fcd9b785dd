/*
 * Builds the connect-group log from a device and a protocol. A missing argument yields null, which
 * Invocation.addObject reports as a failure, so invoke() returns false without adding any log.
 */
package com.draratro.scalar.log.activitylog;

import com.draratro.scalar.log.activitylog.util.DevLog;

import org.json.JSONObject;

class ConnectGroupLogInvocation extends ActivityLogClient.Invocation {
    final ProtocolID protocol;

    final Device device;

    final ActivityLogClient client;

    ConnectGroupLogInvocation(final ActivityLogClient client, final Device device, final ProtocolID protocol) {
        client.super();
        this.client = client;
        this.device = device;
        this.protocol = protocol;
    }

    protected JSONObject createLog() {
        // Both values are needed to build the log; returning null turns a missing one into a false
        // result instead of an exception.
        if ((device == null) || (protocol == null)) {
            DevLog.warn(ActivityLogClient.TAG, "addConnectGroupLog create: " + "device =" + device + ", protocol = "
                    + protocol);
            return null;
        }
        // Reached only with both values non-null, so calling toString() on them here is fine.
        DevLog.debug(ActivityLogClient.TAG, "addConnectGroupLog create: " + "device = " + device.toString()
                + ", protocol = " + protocol.toString());
        return client.logBuilder.buildConnectGroupLog(device, protocol);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
