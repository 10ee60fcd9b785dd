/*
 * Holds a raw one-byte trigger value with no enum check: parse accepts exactly one byte and stores
 * it, and toByteArray writes it back as a single byte.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class SshAcsSupportInfoGetTrigger extends Characteristic {

    private int value = -1;

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.SSH_ACS_SUPPORT_INFO_GET_TRIGGER;
    }

    @Override
    public byte[] toByteArray() {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();

        // ByteArrayOutputStream.write keeps only the low 8 bits, so the default -1 goes out as
        // 0xFF, and a parsed 0x80, stored sign-extended as -128, goes out as 0x80 again.
        bao.write(value);
        return bao.toByteArray();
    }

    @Override
    public boolean parse(final byte[] byteArray) {
        if (byteArray.length != 1) {
            SpLog.error(TAG, "Invalid Data Length");
            return false;
        }

        value = byteArray[0];
        return true;
    }

    private static final String TAG = SshAcsSupportInfoGetTrigger.class.getSimpleName();
}
