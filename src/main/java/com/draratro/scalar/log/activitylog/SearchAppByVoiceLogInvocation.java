/*
 * Builds the log for an app category searched by voice on a device. A null category yields null,
 * so Invocation.addObject logs an error and invoke() returns false.
 */
package com.draratro.scalar.log.activitylog;

import com.draratro.scalar.log.activitylog.util.DevLog;

import org.json.JSONObject;

class SearchAppByVoiceLogInvocation extends ActivityLogClient.Invocation {
    final ApplicationCategoryId appCategory;

    final Device device;

    final ActivityLogClient client;

    SearchAppByVoiceLogInvocation(final ActivityLogClient client, final ApplicationCategoryId appCategory, final Device device) {
        client.super();
        this.client = client;
        this.appCategory = appCategory;
        this.device = device;
    }

    protected JSONObject createLog() {
        // The debug line comes before the check, so a null category is logged too.
        DevLog.debug(ActivityLogClient.TAG, "addSearchAppByVoiceLog create: id = " + appCategory);
        // Only the category is required; the device goes to the builder as given.
        return (appCategory == null) ? null : client.logBuilder.buildSearchedApplicationLog(appCategory, device);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
