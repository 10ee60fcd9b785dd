package com.draratro.songpal.ble.client;

/**
 * `connect` result listener interface.
 */
public interface GattSwitcherConnectListener {

    /**
     * A single callback reports the outcome: isSuccess plus a GattError.
     */
    void onConnectResult(boolean isSuccess, GattError error);
}
