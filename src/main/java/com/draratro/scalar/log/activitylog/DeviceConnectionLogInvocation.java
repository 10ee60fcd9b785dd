/*
 * Builds the log for a failure to send network settings to the device and passes it to Invocation.
 */
package com.draratro.scalar.log.activitylog;

import org.json.JSONObject;

class DeviceConnectionLogInvocation extends ActivityLogClient.Invocation {
    final Device device;

    final ActivityLogClient client;

    DeviceConnectionLogInvocation(final ActivityLogClient client, final Device device) {
        client.super();
        this.client = client;
        this.device = device;
    }

    protected JSONObject createLog() {
        // The device is not checked here; it goes to the builder as given.
        return client.logBuilder.buildSendNetworkSettingsErrorLog(device);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
