package com.draratro.scalar.log.activitylog;

import org.json.JSONObject;

class ActivityLogClient$6 extends ActivityLogClient.Invocation {
    final String val$version;

    final String val$appId;

    final String val$appName;

    final DeviceFunctionID val$functionId;

    final ActivityLogClient client;

    /**
     * Arguments arrive as appId, appName and version in that order; swapping them at the call site
     * would mislabel the logged fields.
     */
    ActivityLogClient$6(final ActivityLogClient this$0, final String paramString1, final String paramString2, final String paramString3, final DeviceFunctionID paramDeviceFunctionID) {
        this$0.super();
        this.client = this$0;
        this.val$appId = paramString1;
        this.val$appName = paramString2;
        this.val$version = paramString3;
        this.val$functionId = paramDeviceFunctionID;
    }

    protected JSONObject createLog() {
        return client.logBuilder.buildPlayMusicLog(val$appId, val$appName, val$version, val$functionId);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
