/*
 * Builds the connected-group log from a device, a protocol and a feature. If any of the three is
 * null, createLog returns null; Invocation.addObject then logs an error, and invoke() returns
 * false without adding a log.
 */
package com.draratro.scalar.log.activitylog;

import com.draratro.scalar.log.activitylog.util.DevLog;

import org.json.JSONObject;

class ConnectedGroupLogInvocation extends ActivityLogClient.Invocation {
    final FeatureID feature;

    final ProtocolID protocol;

    final Device device;

    final ActivityLogClient client;

    ConnectedGroupLogInvocation(final ActivityLogClient client, final Device device, final ProtocolID protocol, final FeatureID feature) {
        client.super();
        this.client = client;
        this.device = device;
        this.protocol = protocol;
        this.feature = feature;
    }

    protected JSONObject createLog() {
        // All three values are required; each null case is logged with the values so the missing
        // one can be seen.
        if ((device == null) || (protocol == null) || (feature == null)) {
            DevLog.warn(ActivityLogClient.TAG, "addConnectedGroupLog create: " + "device = " + device
                    + ", protocol = " + protocol + ", feature = " + feature);
            return null;
        }
        // Reached only when all three are non-null, so their toString() calls here are fine.
        DevLog.debug(ActivityLogClient.TAG, "addConnectedGroupLog create: " + "device = " + device.toString()
                + "protocol = " + protocol.toString() + "feature = " + feature.toString());
        return client.logBuilder.buildConnectedGroupLog(device, protocol, feature);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
