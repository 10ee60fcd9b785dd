package com.draratro.scalar.log.activitylog;

import com.draratro.scalar.log.activitylog.util.DevLog;

import org.json.JSONObject;

class ActivityLogClient$27 extends ActivityLogClient.Invocation {
    final FeatureID val$feature;

    final ProtocolID val$protocol;

    final Device val$device;

    final ActivityLogClient client;

    ActivityLogClient$27(final ActivityLogClient this$0, final Device paramDevice, final ProtocolID paramProtocolID, final FeatureID paramFeatureID) {
        this$0.super();
        this.client = this$0;
        this.val$device = paramDevice;
        this.val$protocol = paramProtocolID;
        this.val$feature = paramFeatureID;
    }

    protected JSONObject createLog() {
        // Device, protocol and feature are all required. Any null fails the call with a warning,
        // and the debug line below calls toString on all three.
        if ((val$device == null) || (val$protocol == null) || (val$feature == null)) {
            DevLog.warn(ActivityLogClient.TAG, "addConnectedGroupLog create: " + "device = " + val$device
                    + ", protocol = " + val$protocol + ", feature = " + val$feature);
            return null;
        }
        DevLog.debug(ActivityLogClient.TAG, "addConnectedGroupLog create: " + "device = " + val$device.toString()
                + "protocol = " + val$protocol.toString() + "feature = " + val$feature.toString());
        return client.logBuilder.buildConnectedGroupLog(val$device, val$protocol, val$feature);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
