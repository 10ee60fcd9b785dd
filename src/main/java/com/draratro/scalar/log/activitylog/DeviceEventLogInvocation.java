/*
 * Builds the searched-keyword log for the given device; Invocation adds it only after
 * initialization has succeeded.
 */
package com.draratro.scalar.log.activitylog;

import org.json.JSONObject;

class DeviceEventLogInvocation extends ActivityLogClient.Invocation {
    final Device device;

    final ActivityLogClient client;

    DeviceEventLogInvocation(final ActivityLogClient client, final Device device) {
        client.super();
        this.client = client;
        this.device = device;
    }

    protected JSONObject createLog() {
        return client.logBuilder.buildSearchedKeywordLog(device);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
