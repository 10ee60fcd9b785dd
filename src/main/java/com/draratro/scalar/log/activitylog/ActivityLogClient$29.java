package com.draratro.scalar.log.activitylog;

import com.draratro.scalar.log.activitylog.util.DevLog;

import org.json.JSONObject;

class ActivityLogClient$29 extends ActivityLogClient.Invocation {
    final UiPartId val$partId;

    final Device val$device;

    final ActivityLogClient client;

    ActivityLogClient$29(final ActivityLogClient this$0, final UiPartId paramUiPartId, final Device paramDevice) {
        this$0.super();
        this.client = this$0;
        this.val$partId = paramUiPartId;
        this.val$device = paramDevice;
    }

    protected JSONObject createLog() {
        // The device is optional here; a null one is logged as null and passed to the builder
        // unchanged.
        DevLog.debug(ActivityLogClient.TAG, "addSelectUiPartLog create: UiPartId = " + val$partId + ", Device = "
                + (val$device == null ? val$device : val$device.getName() + "(" + val$device.getModel() + ")"));
        return client.logBuilder.buildSelectViewLog(val$partId, val$device);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
