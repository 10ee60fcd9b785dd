/*
 * Builds the log for a remote device that has been connected with a given protocol and feature. If
 * any of the three arguments is null, createLog returns null, and Invocation.addObject reports
 * that as a failed add.
 */
package com.draratro.scalar.log.activitylog;

import com.draratro.scalar.log.activitylog.util.DevLog;

import org.json.JSONObject;

class ConnectedRemoteDeviceLogInvocation extends ActivityLogClient.Invocation {
    final ProtocolID protocol;

    final Device device;

    final FeatureID feature;

    final ActivityLogClient client;

    ConnectedRemoteDeviceLogInvocation(final ActivityLogClient client, final Device device, final ProtocolID protocol, final FeatureID feature) {
        client.super();
        this.client = client;
        this.device = device;
        this.protocol = protocol;
        this.feature = feature;
    }

    protected JSONObject createLog() {
        // Each of device, protocol and feature must be non-null; the warning prints all three so
        // the missing one shows up.
        if ((device == null) || (protocol == null) || (feature == null)) {
            DevLog.warn(ActivityLogClient.TAG, "addConnectedRemoteDeviceLog create: " + "device = " + device
                    + " protocol = " + protocol + " feature = " + feature);
            return null;
        }

        // Here all three values are non-null, so calling toString() on each is fine.
        DevLog.debug(ActivityLogClient.TAG, "addConnectedRemoteDeviceLog create: " + "device = " + device.toString()
                + " protocol = " + protocol.toString() + " feature = " + feature.toString());
        return client.logBuilder.buildConnectedRemoteDeviceLog(device, protocol, feature);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
