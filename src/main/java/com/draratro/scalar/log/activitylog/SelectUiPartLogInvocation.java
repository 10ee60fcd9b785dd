/*
 * Builds the log for a UI part selected on a device and passes it to Invocation. Neither argument
 * is checked before the builder is called.
 */
package com.draratro.scalar.log.activitylog;

import com.draratro.scalar.log.activitylog.util.DevLog;

import org.json.JSONObject;

class SelectUiPartLogInvocation extends ActivityLogClient.Invocation {
    final UiPartId partId;

    final Device device;

    final ActivityLogClient client;

    SelectUiPartLogInvocation(final ActivityLogClient client, final UiPartId partId, final Device device) {
        client.super();
        this.client = client;
        this.partId = partId;
        this.device = device;
    }

    protected JSONObject createLog() {
        // A null device prints as "null"; otherwise its name and model are shown, e.g. "TV(X1)".
        DevLog.debug(ActivityLogClient.TAG, "addSelectUiPartLog create: UiPartId = " + partId + ", Device = "
                + (device == null ? device : device.getName() + "(" + device.getModel() + ")"));
        return client.logBuilder.buildSelectViewLog(partId, device);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
