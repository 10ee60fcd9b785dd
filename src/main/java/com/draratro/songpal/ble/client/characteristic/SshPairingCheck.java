/*
 * Stores a single pairing check byte received by parse and writes it back as one byte.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * Pairing Check Characteristic.
 */
public final class SshPairingCheck extends Characteristic {

    private static final String TAG = SshPairingCheck.class.getSimpleName();

    private int value = -1;

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.SSH_PAIRING_CHECK;
    }

    @Override
    public byte[] toByteArray() {
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // ByteArrayOutputStream.write keeps only the low 8 bits, so the initial -1 is sent as
        // 0xFF.
        stream.write(value);
        return stream.toByteArray();
    }

    @Override
    public boolean parse(final byte[] data) {
        if (data.length != 1) {
            SpLog.error(TAG, "Invalid Data Length");
            return false;
        }
        // The byte is stored sign-extended, so 0xFF becomes -1 and still writes back as 0xFF.
        value = data[0];
        return true;
    }
}
