package com.draratro.scalar.log.activitylog;

import org.json.JSONObject;

/**
 * Logs content played on a group. The arguments go to the builder unchecked, and a null result
 * makes invoke return false.
 */
class ActivityLogClient$28 extends ActivityLogClient.Invocation {
    final Device val$device;

    final DeviceFunctionID val$functionId;

    final ActivityLogClient client;

    ActivityLogClient$28(final ActivityLogClient this$0, final Device paramDevice, final DeviceFunctionID paramDeviceFunctionID) {
        this$0.super();
        this.client = this$0;
        this.val$device = paramDevice;
        this.val$functionId = paramDeviceFunctionID;
    }

    protected JSONObject createLog() {
        return client.logBuilder.buildPlayedContentOnGroupLog(val$device, val$functionId);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
