package com.draratro.mexi.orb.client;

import org.json.JSONObject;

/**
 * This interface is responsible for notification handling.
 */
public interface NotificationProxy {

    /**
     * Handle a notification.
     *
     * @param notification the notification
     */
    void handleNotification(JSONObject notification);
}
