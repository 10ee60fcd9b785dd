/*
 * Reads and writes the device's longest single write as a two-byte value. parse joins the bytes
 * into writableValueLength with ByteDump.toUnsignedInt16, and toByteArray splits it again with
 * ByteDump.intToTwoBytes. The getter returns the value, which stays 0 until a parse succeeds.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

/**
 * WRITABLE_VALUE_LENGTH characteristic: the longest value the device takes in one write, two bytes
 * big-endian.
 */
public final class WritableValueLength extends Characteristic {

    private static final String logTag = WritableValueLength.class.getSimpleName();

    private int writableValueLength = 0;

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.WRITABLE_VALUE_LENGTH;
    }

    @Override
    public byte[] toByteArray() {
        return ByteDump.intToTwoBytes(writableValueLength);
    }

    @Override
    public boolean parse(byte[] data) {
        // Any length other than 2 is refused before the field changes, so the last good length
        // stays in place.
        if (data.length != 2) {
            SpLog.error(logTag, "Invalid Data Length");
            return false;
        }
        writableValueLength = ByteDump.toUnsignedInt16(data[0], data[1]);
        return true;
    }

    public int getWritableValueLength() {
        return writableValueLength;
    }
}
