/*
 * Models a three-byte connection status: byte 0 is the overall network state, byte 1 the Wi-Fi
 * state and byte 2 the Ethernet state. parse maps each byte through its enum, and toByteArray
 * writes the three enum bytes back in the same order.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.param.EthernetStatusValue;
import com.draratro.songpal.ble.client.param.NetworkConnectionStatusValue;
import com.draratro.songpal.ble.client.param.WifiStatusValue;
import com.draratro.songpal.util.SpLog;

public class SshConnectionStatus extends Characteristic {

    private NetworkConnectionStatusValue networkStatus = NetworkConnectionStatusValue.UNKNOWN;
    private WifiStatusValue wifiStatus = WifiStatusValue.UNKNOWN;
    /**
     * All three fields start as UNKNOWN, so toByteArray before a parse emits each UNKNOWN
     * constant's byte.
     */
    private EthernetStatusValue ethernetStatus = EthernetStatusValue.UNKNOWN;

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.SSH_CONNECTION_STATUS;
    }

    @Override
    public byte[] toByteArray() {
        return new byte[] {
                networkStatus.getValue(),
                wifiStatus.getValue(),
                ethernetStatus.getValue()
        };
    }

    @Override
    public boolean parse(byte[] byteArray) {
        if (byteArray.length != 3) {
            SpLog.error(TAG, "Data length " + byteArray.length + " is invalid");
            return false;
        }

        // Unlike the single-value characteristics, no decoded value is checked here, so any
        // three-byte array returns true once the length test passes.
        networkStatus = NetworkConnectionStatusValue.fromValue(byteArray[0]);
        wifiStatus = WifiStatusValue.fromValue(byteArray[1]);
        ethernetStatus = EthernetStatusValue.fromByte(byteArray[2]);
        return true;
    }

    private static final String TAG = SshConnectionStatus.class.getSimpleName();
}
