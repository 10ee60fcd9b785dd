package com.draratro.songpal.foundation.tandem;

import android.bluetooth.BluetoothDevice;

/**
 * SPP connection firewall
 */
public interface SppFirewall {

    /**
     * Judge whether connection from BluetoothDevice should be accepted.
     *
     * @param device target BluetoothDevice
     * @return true if connection from the specified device should be accepted.
     */
    boolean allows(BluetoothDevice device);
}
