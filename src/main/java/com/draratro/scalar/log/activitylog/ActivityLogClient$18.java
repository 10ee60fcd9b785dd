package com.draratro.scalar.log.activitylog;

import org.json.JSONObject;

/**
 * Logs a discovered media server. A null from the builder makes invoke return false.
 */
class ActivityLogClient$18 extends ActivityLogClient.Invocation {
    final UPnPDevice val$upnpDevice;

    final ActivityLogClient client;

    ActivityLogClient$18(final ActivityLogClient this$0, final UPnPDevice paramUPnPDevice) {
        this$0.super();
        this.client = this$0;
        this.val$upnpDevice = paramUPnPDevice;
    }

    protected JSONObject createLog() {
        return client.logBuilder.buildDiscoveredMediaServerLog(val$upnpDevice);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
