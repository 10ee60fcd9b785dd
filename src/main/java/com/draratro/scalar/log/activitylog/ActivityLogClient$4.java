package com.draratro.scalar.log.activitylog;

import org.json.JSONObject;

/**
 * Logs launching another application. A null from the builder makes invoke return false.
 */
class ActivityLogClient$4 extends ActivityLogClient.Invocation {
    final AppInfo val$appInfo;

    final ActivityLogClient client;

    ActivityLogClient$4(final ActivityLogClient this$0, final AppInfo paramAppInfo) {
        this$0.super();
        this.client = this$0;
        this.val$appInfo = paramAppInfo;
    }

    protected JSONObject createLog() {
        return client.logBuilder.buildLaunchAnotherAppLog(val$appInfo);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
