package com.draratro.scalar.log.activitylog;

import com.draratro.scalar.log.activitylog.util.DevLog;

import org.json.JSONObject;

class ActivityLogClient$8 extends ActivityLogClient.Invocation {
    final ProtocolID val$protocol;

    final Device val$device;

    final ActivityLogClient client;

    ActivityLogClient$8(final ActivityLogClient this$0, final Device paramDevice, final ProtocolID paramProtocolID) {
        this$0.super();
        this.client = this$0;
        this.val$device = paramDevice;
        this.val$protocol = paramProtocolID;
    }

    protected JSONObject createLog() {
        // Device and protocol are both required. Either one null returns null so invoke fails, and
        // the debug line below calls toString on both.
        if ((val$device == null) || (val$protocol == null)) {
            DevLog.warn(ActivityLogClient.TAG, "addConnectRemoteDeviceLog create: " + "device = " + val$device
                    + " protocol = " + val$protocol);
            return null;
        }
        DevLog.debug(ActivityLogClient.TAG, "addConnectRemoteDeviceLog create: " + "device = " + val$device.toString()
                + " protocol = " + val$protocol.toString());
        return client.logBuilder.buildConnectRemoteDeviceLog(val$device, val$protocol);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
