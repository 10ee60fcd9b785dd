package com.draratro.scalar.log.activitylog;

import com.draratro.scalar.log.activitylog.util.DevLog;

import org.json.JSONObject;

class ActivityLogClient$3 extends ActivityLogClient.Invocation {
    final ScreenID val$screenId;

    final Device val$device;

    final ActivityLogClient client;

    ActivityLogClient$3(final ActivityLogClient this$0, final ScreenID paramScreenID, final Device paramDevice) {
        this$0.super();
        this.client = this$0;
        this.val$screenId = paramScreenID;
        this.val$device = paramDevice;
    }

    protected JSONObject createLog() {
        DevLog.debug(ActivityLogClient.TAG, "addShowScreenLog create: ScreenID = " + val$screenId + ", Device = "
                + (val$device == null ? val$device : val$device.getName() + "(" + val$device.getModel() + ")"));

        // Showing the current screen again is ignored. Returning null makes invoke return false,
        // and no hide log is written.
        if (client.mandatoryParamFetcher.getScreenId() == val$screenId) {
            DevLog.error(ActivityLogClient.TAG, "addShowScreenLog create: mMandatoryInfo.getSid() == screenId");
            return null;
        }

        // The old start time is kept before being overwritten, so the previous screen's duration
        // can still be computed.
        final long prevScreenStartTime = client.screenStartTime;
        client.screenStartTime = client.mandatoryParamFetcher.getCurrentTime();

        client.mandatoryParamFetcher.setScreenId(val$screenId);

        // Record how long the previous screen was shown
        if (prevScreenStartTime != -1) {
            DevLog.debug(ActivityLogClient.TAG, "addShowScreenLog create: Prev Screen ID = "
                    + client.mandatoryParamFetcher.getPrevScreenId());
            // For example, a screen shown at 5000 and replaced at 8000 gives 3000 ms. This hide
            // log is added before the show log returned below.
            final long millis = client.screenStartTime - prevScreenStartTime;
            addObject(client.logBuilder.buildHideScreenLog(millis, val$device));
        }

        return client.logBuilder.buildShowScreenLog(val$screenId, val$device);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
