package com.draratro.scalar.log.activitylog;

import java.util.List;

import org.json.JSONObject;

/**
 * Produces one log per app. addObject fails an empty list and adds the entries one by one.
 */
class ActivityLogClient$16 extends ActivityLogClient.Invocation {
    final List val$appList;

    final ActivityLogClient client;

    ActivityLogClient$16(final ActivityLogClient this$0, final List paramList) {
        this$0.super();
        this.client = this$0;
        this.val$appList = paramList;
    }

    protected List<JSONObject> createLog() {
        return client.logBuilder.buildAppListLogs(val$appList);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
