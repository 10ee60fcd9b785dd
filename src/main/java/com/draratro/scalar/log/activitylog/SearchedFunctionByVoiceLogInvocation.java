/*
 * Builds the log for a device function searched by voice. A null function id yields null, which
 * makes invoke() return false.
 */
package com.draratro.scalar.log.activitylog;

import com.draratro.scalar.log.activitylog.util.DevLog;

import org.json.JSONObject;

class SearchedFunctionByVoiceLogInvocation extends ActivityLogClient.Invocation {
    final DeviceFunctionID functionId;

    final Device device;

    final ActivityLogClient client;

    SearchedFunctionByVoiceLogInvocation(final ActivityLogClient client, final DeviceFunctionID functionId, final Device device) {
        client.super();
        this.client = client;
        this.functionId = functionId;
        this.device = device;
    }

    protected JSONObject createLog() {
        // The id is logged before the null check, so failed calls still show up in the debug
        // output.
        DevLog.debug(ActivityLogClient.TAG, "addSearchedFunctionByVoiceLog create: id = " + functionId);
        // Only functionId is required; device is passed through unchecked.
        return (functionId == null) ? null : client.logBuilder.buildSearchedFunctionLog(functionId, device);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
