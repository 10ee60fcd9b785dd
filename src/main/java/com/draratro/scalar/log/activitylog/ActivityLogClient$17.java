package com.draratro.scalar.log.activitylog;

import org.json.JSONObject;

/**
 * Logs a discovered media renderer. A null from the builder makes invoke return false after
 * logging an error.
 */
class ActivityLogClient$17 extends ActivityLogClient.Invocation {
    final UPnPMediaRenderer val$mediaRenderer;

    final ActivityLogClient client;

    ActivityLogClient$17(final ActivityLogClient this$0, final UPnPMediaRenderer paramUPnPMediaRenderer) {
        this$0.super();
        this.client = this$0;
        this.val$mediaRenderer = paramUPnPMediaRenderer;
    }

    protected JSONObject createLog() {
        return client.logBuilder.buildDiscoveredMediaRendererLog(val$mediaRenderer);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
