/*
 * Builds the log for a discovered UPnP media renderer and passes it to Invocation, which adds it
 * only after initialization has succeeded.
 */
package com.draratro.scalar.log.activitylog;

import org.json.JSONObject;

class UpnpMediaRendererLogInvocation extends ActivityLogClient.Invocation {
    final UPnPMediaRenderer mediaRenderer;

    final ActivityLogClient client;

    UpnpMediaRendererLogInvocation(final ActivityLogClient client, final UPnPMediaRenderer mediaRenderer) {
        client.super();
        this.client = client;
        this.mediaRenderer = mediaRenderer;
    }

    protected JSONObject createLog() {
        // The renderer is passed to the builder unchecked.
        return client.logBuilder.buildDiscoveredMediaRendererLog(mediaRenderer);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
