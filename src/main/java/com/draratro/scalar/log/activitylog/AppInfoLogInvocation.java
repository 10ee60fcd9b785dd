/*
 * Builds the log recording a launch of the given AppInfo and hands it to Invocation, whose
 * invoke() checks initialization and then adds the single JSONObject through the client's addLog.
 */
package com.draratro.scalar.log.activitylog;

import org.json.JSONObject;

class AppInfoLogInvocation extends ActivityLogClient.Invocation {
    final AppInfo appInfo;

    final ActivityLogClient client;

    AppInfoLogInvocation(final ActivityLogClient client, final AppInfo appInfo) {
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
