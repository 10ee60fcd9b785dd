/*
 * Holds a single trigger byte, 0 until parse stores another, and writes it back as one byte.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * Tv Product Code Trigger Characteristic.
 */
public final class SshTvProductCodeTrigger extends Characteristic {

    private static final String TAG = SshTvProductCodeTrigger.class.getSimpleName();

    private int value = 0x00;

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.SSH_TV_PRODUCT_CODE_TRIGGER;
    }

    @Override
    public byte[] toByteArray() {
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Only the low 8 bits of value are written, so the sign-extended byte that parse stores
        // round-trips unchanged.
        stream.write(value);
        return stream.toByteArray();
    }

    @Override
    public boolean parse(final byte[] data) {
        // Any length other than exactly one byte is rejected and value is kept.
        if (data.length != 1) {
            SpLog.error(TAG, "Data length " + data.length + " is invalid");
            return false;
        }

        value = data[0];
        return true;
    }
}
