/*
 * Decides whether an incoming Bluetooth serial connection from a device is accepted. Once
 * setFoundation has supplied a foundation, a device whose Bluetooth address is already registered
 * under the SCALAR or TANDEM_IP protocol is declined. Otherwise the result depends on
 * allowedDevice, where null lets any device pass. Before setFoundation is called, the registry
 * check is skipped.
 */
package com.draratro.songpal.app.protocol.tandem;

import android.bluetooth.BluetoothDevice;

import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.Foundation;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.foundation.tandem.SppFirewall;
import com.draratro.songpal.util.ArgsCheck;

public class TandemSppFirewall implements SppFirewall {

    private final String tag = TandemSppFirewall.class.getSimpleName();
    /**
     * Guards foundation so that setFoundation and the registry scan in allows do not interleave.
     */
    private final Object lock = new Object();
    private BluetoothDevice allowedDevice;
    private Foundation foundation;

    @Override
    public boolean allows(BluetoothDevice device) {
        ArgsCheck.notNull(device);
        synchronized (lock) {
            if (foundation != null) {
                // Decline if a device with the same BdAddress is already known via SCALAR or TANDEM_IP.
                for (Device d : foundation.getDeviceRegistry().getAllDevices()) {
                    // The device's address string is parsed into a BdAddress on each iteration and
                    // checked against every address the registered device reports.
                    if (d.getCapability().getBdAddresses().contains(BdAddress.parse(device.getAddress()))
                            && (d.hasProtocol(Protocol.SCALAR) || d.hasProtocol(Protocol.TANDEM_IP))) {
                        return false;
                    }
                }
            }
        }

        // Reached when no registered device with SCALAR or TANDEM_IP shares the address; a shared
        // address under other protocols alone does not decline.
        if (allowedDevice == null) {
            return true;
        } else {
            // BluetoothDevice equality compares hardware addresses, so a different object for the
            // same device still passes.
            if (device.equals(allowedDevice)) {
                return true;
            } else {
                return false;
            }
        }
    }

    public void setFoundation(Foundation foundation) {
        synchronized (lock) {
            this.foundation = foundation;
        }
    }
}
