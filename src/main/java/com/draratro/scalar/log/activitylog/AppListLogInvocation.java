/*
 * Turns a list of apps into a list of logs that Invocation adds one by one through addLogs.
 */
package com.draratro.scalar.log.activitylog;

import java.util.List;

import org.json.JSONObject;

class AppListLogInvocation extends ActivityLogClient.Invocation {
    final List appList;

    final ActivityLogClient client;

    AppListLogInvocation(final ActivityLogClient client, final List appList) {
        client.super();
        this.client = client;
        this.appList = appList;
    }

    protected List<JSONObject> createLog() {
        // An empty returned list makes addObject log an error and invoke() return false.
        return client.logBuilder.buildAppListLogs(appList);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
