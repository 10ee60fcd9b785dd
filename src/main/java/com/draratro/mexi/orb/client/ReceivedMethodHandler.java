package com.draratro.mexi.orb.client;

import org.json.JSONObject;

/**
 * This handler is used to handle a received method.
 */
interface ReceivedMethodHandler {

    /**
     * Called back when a method is received.
     * @param message the received message which seems to be a method
     */
    void onMethodReceived(JSONObject message);
}
