package com.draratro.songpal.scalar;

/**
 * Receives a notification when a transport was disconnected.
 */
public interface DisconnectionHandler {
    /**
     * Callback when a transport was disconnected.
     */
    void onDisconnected();
}
