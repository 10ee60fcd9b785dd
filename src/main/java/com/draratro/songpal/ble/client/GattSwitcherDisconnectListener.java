/*
 * Disconnect callback at switcher level, with whether it was intended and its error.
 */
package com.draratro.songpal.ble.client;

/**
 * Disconnect listener.
 */
public interface GattSwitcherDisconnectListener {

    void onDisconnectedGattSwitcher(boolean isIntended, GattError error);
}
