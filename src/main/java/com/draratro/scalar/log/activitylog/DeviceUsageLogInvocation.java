/*
 * Builds the log for network settings sent to the device, which Invocation then adds.
 */
package com.draratro.scalar.log.activitylog;

import org.json.JSONObject;

class DeviceUsageLogInvocation extends ActivityLogClient.Invocation {
    final Device device;

    final ActivityLogClient client;

    DeviceUsageLogInvocation(final ActivityLogClient client, final Device device) {
        client.super();
        this.client = client;
        this.device = device;
    }

    protected JSONObject createLog() {
        return client.logBuilder.buildSendNetworkSettingsLog(device);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
