/*
 * Holds the device's public Bluetooth address as a string: parse decodes a fixed span of bytes as
 * UTF-8, and toByteArray encodes the current string back. Every failed parse resets the address to
 * an empty string, so callers can check either the return value or the string.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.Utf8;

/**
 * Characteristic class for Bluetooth Public Address.
 */
public final class BluetoothPublicAddress extends Characteristic {

    private static final String TAG = "BluetoothPublicAddress";

    private String address = "";

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.BLUETOOTH_PUBLIC_ADDRESS;
    }

    @Override
    public byte[] toByteArray() {
        // The encoded bytes are returned even when they exceed MAX_DATA_LENGTH; the length only
        // triggers a warning.
        byte[] data = Utf8.encode(address);
        if (data.length > MAX_DATA_LENGTH) {
            SpLog.warn(TAG, "Too long Bluetooth Friendly Name !");
        }
        return data;
    }

    @Override
    public boolean parse(byte[] data) {

        if (data == null) {
            SpLog.warn(TAG, "data == null !");
            this.address = "";
            return false;
        }

        SpLog.debug(TAG, "[Byte] " + ByteDump.dump(data, '-'));

        // Oversized input is rejected before any decoding and clears the address.
        if (data.length > MAX_DATA_LENGTH) {
            SpLog.warn(TAG, "data.length = " + data.length + " : Too large characteristic size !");
            this.address = "";
            return false;
        }

        try {
            // Always decodes 17 bytes from offset 0, whatever data.length is. If Utf8.decode
            // signals an error with either exception below, the address is cleared and false is
            // returned.
            this.address = Utf8.decode(data, 0, 17);
            return true;
        } catch (IndexOutOfBoundsException e) {
            SpLog.warn(TAG, "IndexOutOfBoundsException !!");
        } catch (UnsupportedOperationException e) {
            SpLog.warn(TAG, "UnsupportedOperationException !!");
        }

        this.address = "";
        return false;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(final String address) {
        this.address = address;
    }
}
