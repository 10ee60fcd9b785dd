package com.draratro.songpal.ble.client;

import android.bluetooth.BluetoothDevice;

/**
 * Transport a GATT connection is made over.
 */
public enum GattConnectionTransport {
    AUTO(BluetoothDevice.TRANSPORT_AUTO),
    BREDR(BluetoothDevice.TRANSPORT_BREDR),
    LE(BluetoothDevice.TRANSPORT_LE);

    private final int androidValue;

    GattConnectionTransport(int androidValue) {
        this.androidValue = androidValue;
    }

    /** The value BluetoothDevice.connectGatt takes as its transport. */
    public int getAndroidValue() {
        return androidValue;
    }
}
