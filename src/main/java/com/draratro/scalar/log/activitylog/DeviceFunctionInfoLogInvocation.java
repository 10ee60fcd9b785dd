/*
 * Builds the play-music log from an app's id, name and version plus a function id, and adds it
 * through Invocation.
 */
package com.draratro.scalar.log.activitylog;

import org.json.JSONObject;

class DeviceFunctionInfoLogInvocation extends ActivityLogClient.Invocation {
    final String version;

    final String appId;

    final String appName;

    final DeviceFunctionID functionId;

    final ActivityLogClient client;

    DeviceFunctionInfoLogInvocation(final ActivityLogClient client, final String appId, final String appName, final String version, final DeviceFunctionID functionId) {
        // This qualified super call binds the inner Invocation to the given client, so invoke()
        // uses that client's isInitialized and addLog.
        client.super();
        this.client = client;
        this.appId = appId;
        this.appName = appName;
        this.version = version;
        this.functionId = functionId;
    }

    protected JSONObject createLog() {
        return client.logBuilder.buildPlayMusicLog(appId, appName, version, functionId);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
