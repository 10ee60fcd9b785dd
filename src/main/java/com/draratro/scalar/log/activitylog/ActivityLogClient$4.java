package com.draratro.scalar.log.activitylog;

import org.json.JSONObject;

/**
 * Logs launching another application. A null from the builder makes invoke return false.
 */
class ActivityLogClient$4 extends ActivityLogClient.Invocation {
    final AppInfo appInfo;

    final ActivityLogClient client;

    ActivityLogClient$4(final ActivityLogClient client, final AppInfo appInfo) {
        client.super();
        this.client = client;
        this.appInfo = appInfo;
    }

    protected JSONObject createLog() {
        return client.logBuilder.buildLaunchAnotherAppLog(appInfo);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
