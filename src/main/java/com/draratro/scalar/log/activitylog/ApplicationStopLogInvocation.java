/*
 * Builds the stop log, which carries the time elapsed since the client's startTime.
 */
package com.draratro.scalar.log.activitylog;

import org.json.JSONObject;

class ApplicationStopLogInvocation extends ActivityLogClient.Invocation {
    final ActivityLogClient client;

    ApplicationStopLogInvocation(final ActivityLogClient client) {
        client.super();
        this.client = client;
    }

    protected JSONObject createLog() {
        // Switching to NON_EXISTENCE first closes the current screen, so its hide log comes before
        // the stop log.
        client.addShowScreenLog(ScreenID.NON_EXISTENCE, null);
        final long stopTime = client.mandatoryParamFetcher.getCurrentTime();
        // E.g. startTime 10000 and stopTime 70000 give 60000.
        return client.logBuilder.buildApplicationStopLog(stopTime - client.startTime);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
