/*
 * Builds the log for a selected group device. A null device yields null, so addObject reports a
 * failure and invoke() returns false without adding a log.
 */
package com.draratro.scalar.log.activitylog;

import com.draratro.scalar.log.activitylog.util.DevLog;

import org.json.JSONObject;

class SelectGroupLogInvocation extends ActivityLogClient.Invocation {
    final Device device;

    final ActivityLogClient client;

    SelectGroupLogInvocation(final ActivityLogClient client, final Device device) {
        client.super();
        this.client = client;
        this.device = device;
    }

    protected JSONObject createLog() {
        // Checking here keeps the builder from receiving a null device and lets the debug line
        // call device.toString().
        if (device == null) {
            DevLog.warn(ActivityLogClient.TAG, "addSelectGroupLog create: device == null");
            return null;
        } else {
            DevLog.debug(ActivityLogClient.TAG, "addSelectGroupLog create: device = " + device.toString());
            return client.logBuilder.buildSelectGroupLog(device);
        }
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
