/*
 * Stores a one-byte characteristic value as an int. parse accepts exactly one byte and keeps it
 * through ByteDump.toUnsignedInt, and toByteArray writes the value back as a single byte, logging
 * a debug dump.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

public class LeAudioSwitchSupportedCompatibility  extends Characteristic {

    private static final String logTag = LeAudioSwitchSupportedCompatibility.class.getSimpleName();
    /**
     * Stays -1 until a successful parse, so toByteArray called first converts -1.
     */
    private int value = -1;

    @Override
    public byte[] toByteArray() {
        byte[] resValue = {ByteDump.toByte(value)};
        SpLog.debug(logTag, "ByteArray : " + ByteDump.dump(resValue, ' '));
        return resValue;
    }

    @Override
    public boolean parse(byte[] byteArray) {
        // Any other length, including an empty array, is rejected and leaves value unchanged.
        if (byteArray.length != 1) {
            SpLog.error(logTag, "Invalid Data Length");
            return false;
        }

        value = ByteDump.toUnsignedInt(byteArray[0]);

        return true;
    }

    @Override
    public
    CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.LE_AUDIO_SWITCH_SUPPORTED_COMPATIBILITY;
    }
}
