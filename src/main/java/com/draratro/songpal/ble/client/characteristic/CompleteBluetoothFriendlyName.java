/*
 * Represents the complete Bluetooth friendly name as two leading bytes followed by the name text.
 * parse splits an incoming array into those two bytes and a UTF-8 name, and toByteArray rebuilds
 * the same layout from the fields.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.Utf8;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Characteristic class for Complete Bluetooth Friendly Name.
 */
public class CompleteBluetoothFriendlyName extends Characteristic {

    private static final String TAG = "CompleteBluetoothFriendlyName";

    /**
     * Both leading bytes start at -1 and are stored as signed values taken straight from the
     * array, so a byte 0xFF is kept as -1.
     */
    private int firstByte  = -1;
    private int secondByte = -1;
    private String name = "";

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.COMPLETE_BLUETOOTH_FRIENDLY_NAME;
    }

    @Override
    public byte[] toByteArray() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(ByteDump.toByte(firstByte));
        stream.write(ByteDump.toByte(secondByte));
        // ByteArrayOutputStream.write(byte[]) is inherited from OutputStream and declares
        // IOException, so the catch is required to compile. name.getBytes() encodes with the
        // platform default charset, not with Utf8.
        try {
            stream.write(name.getBytes());
        } catch (IOException e) {
            SpLog.warn(TAG, "IOException !!");
        }

        return stream.toByteArray();
    }

    @Override
    public boolean parse(final byte[] data) {

        // A null array is rejected before any field is touched.
        if (data == null) {
            SpLog.warn(TAG, "data == null !");
            return false;
        }

        if (data.length > MAX_DATA_LENGTH) {
            SpLog.warn(TAG, "data.length = " + data.length + " : Too large characteristic size !");
            return false;
        }

        // Arrays shorter than two bytes fail on the index reads and return false; with exactly one
        // byte, firstByte has already been overwritten when the failure is caught. A five-byte
        // array gives a name decoded from bytes 2 to 4 (length 3).
        try {
            firstByte  = data[0];
            secondByte = data[1];
            name = Utf8.decode(data, 2, data.length - 2);
            return true;
        }
        catch (IndexOutOfBoundsException e) {
            SpLog.warn(TAG, "IndexOutOfBoundsException !!");
        }
        catch (UnsupportedOperationException e) {
            SpLog.warn(TAG, "UnsupportedOperationException !!");
        }

        return false;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }
}
