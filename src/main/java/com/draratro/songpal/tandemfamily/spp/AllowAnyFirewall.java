/*
 * An SppFirewall whose isAllowed returns true for every device, including null; one shared
 * instance sits in a package-visible static field.
 */
package com.draratro.songpal.tandemfamily.spp;

import android.bluetooth.BluetoothDevice;

public class AllowAnyFirewall implements SppFirewall {

    static AllowAnyFirewall instance = new AllowAnyFirewall();

    @Override
    public boolean isAllowed(BluetoothDevice device) {
        return true;
    }
}
