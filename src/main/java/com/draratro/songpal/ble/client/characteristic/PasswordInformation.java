/*
 * Keeps a raw password-information payload and exposes its first two bytes as unsigned ints. parse
 * copies any payload of two or more bytes. setData also caps the payload at 20 bytes and throws
 * instead of returning false.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.util.SpLog;

import java.util.Arrays;

final public class PasswordInformation extends Characteristic {

    /**
     * Two zero bytes by default, so both getters return 0 before any data arrives.
     */
    private byte[] data = new byte[2];

    private static final String logTag = PasswordInformation.class.getSimpleName();

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.PASSWORD_INFORMATION;
    }

    @Override
    public byte[] toByteArray() {
        return data;
    }

    @Override
    public boolean parse(byte[] dataBytes) {

        // There is no upper bound here, unlike setData.
        if (dataBytes.length < 2) {
            SpLog.error(logTag, "Invalid Data Length");
            return false;
        }

        data = Arrays.copyOf(dataBytes, dataBytes.length);
        return true;
    }

    public int getSecondByte() {
        // Masking with 0xFF maps a byte such as -1 to 255.
        return data[1] & 0xFF;
    }

    public int getFirstByte() {
        return data[0] & 0xFF;
    }

    public void setData(byte[] data) {

        if (data.length > 20) {
            throw new IllegalArgumentException("TOO LONG DATA !!");
        }

        if (data.length < 2) {
            throw new IllegalArgumentException("TOO SHORT DATA !!");
        }

        this.data = Arrays.copyOf(data, data.length);
    }
}
