/*
 * Receives a disconnect, with whether it was intended and its error.
 */
package com.draratro.songpal.ble.client;

/**
 * Disconnect listener.
 */
public interface GattDisconnectListener {

    void onDisconnected(boolean isIntended, GattError error);
}
