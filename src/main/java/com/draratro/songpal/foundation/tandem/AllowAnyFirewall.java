/*
 * SppFirewall that accepts every device; SppSessionProvider falls back to its shared INSTANCE when
 * it is given no firewall.
 */
package com.draratro.songpal.foundation.tandem;

import android.bluetooth.BluetoothDevice;

/**
 * Firewall implementation that allows any connection.
 */
public class AllowAnyFirewall implements SppFirewall {

    static AllowAnyFirewall INSTANCE = new AllowAnyFirewall();

    @Override
    public boolean allows(BluetoothDevice device) {
        return true;
    }
}
