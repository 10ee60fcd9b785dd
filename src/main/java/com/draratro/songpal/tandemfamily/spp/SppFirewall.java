/*
 * Answers, for a given Bluetooth device, whether that device is allowed.
 */
package com.draratro.songpal.tandemfamily.spp;

import android.bluetooth.BluetoothDevice;

public interface SppFirewall {
    boolean isAllowed(BluetoothDevice device);
}
