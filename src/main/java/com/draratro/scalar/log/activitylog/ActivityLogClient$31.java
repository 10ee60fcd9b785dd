package com.draratro.scalar.log.activitylog;

import com.draratro.scalar.log.activitylog.util.DevLog;

import org.json.JSONObject;

class ActivityLogClient$31 extends ActivityLogClient.Invocation {
    final DeviceFunctionID val$functionId;

    final Device val$device;

    final ActivityLogClient client;

    ActivityLogClient$31(final ActivityLogClient this$0, final DeviceFunctionID paramDeviceFunctionID, final Device paramDevice) {
        this$0.super();
        this.client = this$0;
        this.val$functionId = paramDeviceFunctionID;
        this.val$device = paramDevice;
    }

    protected JSONObject createLog() {
        DevLog.debug(ActivityLogClient.TAG, "addSearchedFunctionByVoiceLog create: id = " + val$functionId);
        // A null function id fails the call. The device is passed on even when null.
        return (val$functionId == null) ? null : client.logBuilder.buildSearchedFunctionLog(val$functionId, val$device);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
