/*
 * Builds the log for connecting to a remote device over a protocol. A null device or protocol
 * yields null, which Invocation.addObject turns into a logged error and a false result from
 * invoke().
 */
package com.draratro.scalar.log.activitylog;

import com.draratro.scalar.log.activitylog.util.DevLog;

import org.json.JSONObject;

class ConnectRemoteDeviceLogInvocation extends ActivityLogClient.Invocation {
    final ProtocolID protocol;

    final Device device;

    final ActivityLogClient client;

    ConnectRemoteDeviceLogInvocation(final ActivityLogClient client, final Device device, final ProtocolID protocol) {
        client.super();
        this.client = client;
        this.device = device;
        this.protocol = protocol;
    }

    protected JSONObject createLog() {
        // Both arguments are checked before the builder is called, so the builder only ever
        // receives non-null values.
        if ((device == null) || (protocol == null)) {
            DevLog.warn(ActivityLogClient.TAG, "addConnectRemoteDeviceLog create: " + "device = " + device
                    + " protocol = " + protocol);
            return null;
        }
        // Both values are known to be non-null here.
        DevLog.debug(ActivityLogClient.TAG, "addConnectRemoteDeviceLog create: " + "device = " + device.toString()
                + " protocol = " + protocol.toString());
        return client.logBuilder.buildConnectRemoteDeviceLog(device, protocol);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
