/*
 * Builds the log for a remote device picked by the user. A null device yields null, which
 * Invocation.addObject turns into a logged error and a false result.
 */
package com.draratro.scalar.log.activitylog;

import com.draratro.scalar.log.activitylog.util.DevLog;

import org.json.JSONObject;

class SelectRemoteDeviceLogInvocation extends ActivityLogClient.Invocation {
    final Device device;

    final ActivityLogClient client;

    SelectRemoteDeviceLogInvocation(final ActivityLogClient client, final Device device) {
        client.super();
        this.client = client;
        this.device = device;
    }

    protected JSONObject createLog() {
        // Checking first lets the else branch call device.toString() and keeps null away from the
        // builder.
        if (device == null) {
            DevLog.warn(ActivityLogClient.TAG, "addSelectRemoteDeviceLog create: device == null");
            return null;
        } else {
            DevLog.debug(ActivityLogClient.TAG, "addSelectRemoteDeviceLog create: device = " + device.toString());
            return client.logBuilder.buildSelectRemoteDeviceLog(device);
        }
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
