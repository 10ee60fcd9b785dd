package com.draratro.songpal.ble.client;

/**
 * Hears the result of connecting a BLE device over GATT.
 */
public interface GattConnectListener {

    /**
     * isSuccess together with a GattError, which is null on success.
     */
    void onConnected(boolean isSuccess, GattError error);
}
