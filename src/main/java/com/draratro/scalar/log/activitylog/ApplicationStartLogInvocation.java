/*
 * Marks application start by resetting the screen timer and storing the start time on the client,
 * then builds the start log.
 */
package com.draratro.scalar.log.activitylog;

import org.json.JSONObject;

class ApplicationStartLogInvocation extends ActivityLogClient.Invocation {
    final ActivityLogClient client;

    ApplicationStartLogInvocation(final ActivityLogClient client) {
        client.super();
        this.client = client;
    }

    protected JSONObject createLog() {
        // Setting screenStartTime to -1 stops the next show-screen log from emitting a hide log.
        client.resetScreenStartTime();
        client.startTime = client.mandatoryParamFetcher.getCurrentTime();
        return client.logBuilder.buildApplicationStartLog(client.startTime);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
