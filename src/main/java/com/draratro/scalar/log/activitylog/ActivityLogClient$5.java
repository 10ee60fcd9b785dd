package com.draratro.scalar.log.activitylog;

import org.json.JSONObject;

class ActivityLogClient$5 extends ActivityLogClient.Invocation {
    final Device val$device;

    final DeviceFunctionID val$functionId;

    final ProtocolID val$protocol;

    final ActivityLogClient client;

    ActivityLogClient$5(final ActivityLogClient this$0, final Device paramDevice, final DeviceFunctionID paramDeviceFunctionID, final ProtocolID paramProtocolID) {
        this$0.super();
        this.client = this$0;
        this.val$device = paramDevice;
        this.val$functionId = paramDeviceFunctionID;
        this.val$protocol = paramProtocolID;
    }

    /**
     * Builds a played-content log from device, function and protocol without checking them. A null
     * result makes invoke return false.
     */
    protected JSONObject createLog() {
        return client.logBuilder.buildPlayedContentLog(val$device, val$functionId, val$protocol);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
