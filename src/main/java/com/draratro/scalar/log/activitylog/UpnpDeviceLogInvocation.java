/*
 * Builds the log for a discovered UPnP media server and passes it to Invocation, which adds it
 * once initialization has succeeded.
 */
package com.draratro.scalar.log.activitylog;

import org.json.JSONObject;

class UpnpDeviceLogInvocation extends ActivityLogClient.Invocation {
    final UPnPDevice upnpDevice;

    final ActivityLogClient client;

    UpnpDeviceLogInvocation(final ActivityLogClient client, final UPnPDevice upnpDevice) {
        client.super();
        this.client = client;
        this.upnpDevice = upnpDevice;
    }

    protected JSONObject createLog() {
        return client.logBuilder.buildDiscoveredMediaServerLog(upnpDevice);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
