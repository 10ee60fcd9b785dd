package com.draratro.scalar.log.activitylog;

import com.draratro.scalar.log.activitylog.util.DevLog;

import org.json.JSONObject;

class ActivityLogClient$9 extends ActivityLogClient.Invocation {
    final ProtocolID val$protocol;

    final Device val$device;

    final FeatureID val$feature;

    final ActivityLogClient client;

    ActivityLogClient$9(final ActivityLogClient this$0, final Device paramDevice, final ProtocolID paramProtocolID, final FeatureID paramFeatureID) {
        this$0.super();
        this.client = this$0;
        this.val$device = paramDevice;
        this.val$protocol = paramProtocolID;
        this.val$feature = paramFeatureID;
    }

    protected JSONObject createLog() {
        // Device, protocol and feature are all required. Any null returns null so invoke fails
        // with a logged error, and the debug line below calls toString on each.
        if ((val$device == null) || (val$protocol == null) || (val$feature == null)) {
            DevLog.warn(ActivityLogClient.TAG, "addConnectedRemoteDeviceLog create: " + "device = " + val$device
                    + " protocol = " + val$protocol + " feature = " + val$feature);
            return null;
        }

        DevLog.debug(ActivityLogClient.TAG, "addConnectedRemoteDeviceLog create: " + "device = " + val$device.toString()
                + " protocol = " + val$protocol.toString() + " feature = " + val$feature.toString());
        return client.logBuilder.buildConnectedRemoteDeviceLog(val$device, val$protocol, val$feature);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
