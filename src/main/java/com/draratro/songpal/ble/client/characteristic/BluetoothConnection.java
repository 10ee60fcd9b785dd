/*
 * Holds a Bluetooth address as text and converts it to and from the characteristic's UTF-8 bytes,
 * accepting on read only values of exactly the address length.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.Utf8;

/**
 * BLUETOOTH_CONNECTION characteristic: the Bluetooth address (XX:XX:XX:XX:XX:XX, as UTF-8 text like
 * BluetoothPublicAddress) the device is asked to connect to.
 */
public final class BluetoothConnection extends Characteristic {

    private static final String logTag = BluetoothConnection.class.getSimpleName();

    /**
     * Twelve hex digits and five colons, one UTF-8 byte each, make 17 bytes.
     */
    private static final int ADDRESS_LENGTH = 17;

    /**
     * Empty until parsed or set.
     */
    private String bdAddress = "";

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.BLUETOOTH_CONNECTION;
    }

    @Override
    public byte[] toByteArray() {
        // Encodes whatever text is set, without the length check that parse applies.
        return Utf8.encode(bdAddress);
    }

    @Override
    public boolean parse(byte[] data) {
        // Any other length is rejected and the previous address is kept.
        if (data.length != ADDRESS_LENGTH) {
            SpLog.warn(logTag, "Invalid data length !");
            return false;
        }
        bdAddress = Utf8.decode(data);
        return true;
    }

    public String getBdAddress() {
        return bdAddress;
    }

    public void setBdAddress(String bdAddress) {
        this.bdAddress = bdAddress;
    }
}
