package com.draratro.songpal.ble.client;

/**
 * Opens a GATT connection to a device by its address.
 */
public interface GattConnector {

    /**
     * Blocks until the connection is made or fails. Returns the connected device, or null after
     * reporting the failure to the listener.
     */
    BleGattDevice connect(String address, Listener gattConnectorListener, BleGattDeviceListener bleGattDeviceListener);

    interface Listener {
        void onConnectionResult(String address, boolean isSuccess, GattError error);
    }
}
