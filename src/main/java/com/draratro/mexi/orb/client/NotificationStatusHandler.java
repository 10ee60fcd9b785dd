package com.draratro.mexi.orb.client;

import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.mexi.webapi.NotificationStatusResponse;

/**
 * The Interface NotificationStatusHandler.
 */
public interface NotificationStatusHandler extends CallbackHandler {

    /**
     * Handle a notification status response.
     *
     * @param response The response object.
     */
    public void onNotificationStatus(NotificationStatusResponse response);
}
