package com.draratro.scalar.log.activitylog;

import com.draratro.scalar.log.activitylog.util.DevLog;

import org.json.JSONObject;

class ActivityLogClient$32 extends ActivityLogClient.Invocation {
    final ApplicationCategoryId val$appCategory;

    final Device val$device;

    final ActivityLogClient client;

    ActivityLogClient$32(final ActivityLogClient this$0, final ApplicationCategoryId paramApplicationCategoryId, final Device paramDevice) {
        this$0.super();
        this.client = this$0;
        this.val$appCategory = paramApplicationCategoryId;
        this.val$device = paramDevice;
    }

    protected JSONObject createLog() {
        DevLog.debug(ActivityLogClient.TAG, "addSearchAppByVoiceLog create: id = " + val$appCategory);
        // A null category fails the call. The device is passed on even when null.
        return (val$appCategory == null) ? null : client.logBuilder.buildSearchedApplicationLog(val$appCategory, val$device);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
