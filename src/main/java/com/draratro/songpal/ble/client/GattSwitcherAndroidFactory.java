/*
 * Builds GattSwitcher instances, always as GattSwitcherOverMashmallow, passing the context, the
 * adapter and both flags through unchanged.
 */
package com.draratro.songpal.ble.client;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

public final class GattSwitcherAndroidFactory {

    public static GattSwitcher create(Context context, BluetoothAdapter bluetoothAdapter, boolean tolerateCharacteristicsLacking) {
        // create is shorthand for createWithOptions with forceToWatchCharacteristicChanged set to
        // false.
        return createWithOptions(context, bluetoothAdapter, tolerateCharacteristicsLacking, false);
    }

    public static GattSwitcher createWithOptions(Context context, BluetoothAdapter bluetoothAdapter, boolean tolerateCharacteristicsLacking, boolean forceToWatchCharacteristicChanged) {
        return new GattSwitcherOverMashmallow(context, bluetoothAdapter, tolerateCharacteristicsLacking, forceToWatchCharacteristicChanged);
    }
}
