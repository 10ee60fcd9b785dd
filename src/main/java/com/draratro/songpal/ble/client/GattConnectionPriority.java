package com.draratro.songpal.ble.client;

import android.bluetooth.BluetoothGatt;

/**
 * Connection priority a GATT session asks the platform for.
 */
public enum GattConnectionPriority {
    BALANCED(BluetoothGatt.CONNECTION_PRIORITY_BALANCED),
    HIGH(BluetoothGatt.CONNECTION_PRIORITY_HIGH),
    LOW_POWER(BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER);

    private final int androidValue;

    GattConnectionPriority(int androidValue) {
        this.androidValue = androidValue;
    }

    /** The value BluetoothGatt.requestConnectionPriority takes. */
    public int getAndroidValue() {
        return androidValue;
    }
}
