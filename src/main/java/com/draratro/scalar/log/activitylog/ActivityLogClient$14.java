package com.draratro.scalar.log.activitylog;

import com.draratro.scalar.log.activitylog.util.DevLog;

import org.json.JSONObject;

class ActivityLogClient$14 extends ActivityLogClient.Invocation {
    final DeviceFunctionID val$functionId;

    final Device val$device;

    final ProtocolID val$protocol;

    final ActivityLogClient client;

    ActivityLogClient$14(final ActivityLogClient this$0, final DeviceFunctionID paramDeviceFunctionID, final Device paramDevice, final ProtocolID paramProtocolID) {
        this$0.super();
        this.client = this$0;
        this.val$functionId = paramDeviceFunctionID;
        this.val$device = paramDevice;
        this.val$protocol = paramProtocolID;
    }

    protected JSONObject createLog() {
        // A missing function id fails the call instead of building a log.
        if (val$functionId == null) {
            DevLog.warn(ActivityLogClient.TAG, "addSelectFunctionLog create: functionId == null");
            return null;
        } else {
            // The device is dereferenced here, so it must be non-null whenever a function id is
            // given.
            DevLog.debug(ActivityLogClient.TAG, "addSelectFunctionLog create: functionId = " + val$functionId + " w/" + val$device.toString());
            return client.logBuilder.buildSelectFunctionLog(val$functionId, val$device, val$protocol);
        }
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
