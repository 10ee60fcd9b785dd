/*
 * Logs a screen change. Each call stores the new screen id and start time on the client's shared
 * state. It first adds a hide log for the previous screen, then returns the show log for invoke()
 * to add. Repeating the current screen id yields null, so invoke() returns false.
 */
package com.draratro.scalar.log.activitylog;

import com.draratro.scalar.log.activitylog.util.DevLog;

import org.json.JSONObject;

class ShowScreenLogInvocation extends ActivityLogClient.Invocation {
    final ScreenID screenId;

    final Device device;

    final ActivityLogClient client;

    ShowScreenLogInvocation(final ActivityLogClient client, final ScreenID screenId, final Device device) {
        client.super();
        this.client = client;
        this.screenId = screenId;
        this.device = device;
    }

    protected JSONObject createLog() {
        DevLog.debug(ActivityLogClient.TAG, "addShowScreenLog create: ScreenID = " + screenId + ", Device = "
                + (device == null ? device : device.getName() + "(" + device.getModel() + ")"));

        // Repeating the current screen adds nothing and leaves the timer and screen id unchanged.
        if (client.mandatoryParamFetcher.getScreenId() == screenId) {
            DevLog.error(ActivityLogClient.TAG, "addShowScreenLog create: mMandatoryInfo.getSid() == screenId");
            return null;
        }

        final long prevScreenStartTime = client.screenStartTime;
        // The previous start time is kept first, because this line overwrites it with the current
        // time.
        client.screenStartTime = client.mandatoryParamFetcher.getCurrentTime();

        client.mandatoryParamFetcher.setScreenId(screenId);

        // Record how long the previous screen was shown
        if (prevScreenStartTime != -1) {
            DevLog.debug(ActivityLogClient.TAG, "addShowScreenLog create: Prev Screen ID = "
                    + client.mandatoryParamFetcher.getPrevScreenId());
            final long millis = client.screenStartTime - prevScreenStartTime;
            // The hide log is added directly, before the show log. Its result is ignored, so
            // invoke() reports only on the show log.
            addObject(client.logBuilder.buildHideScreenLog(millis, device));
        }

        return client.logBuilder.buildShowScreenLog(screenId, device);
    }

    @Override
    protected Object createObject() {
        return createLog();
    }
}
