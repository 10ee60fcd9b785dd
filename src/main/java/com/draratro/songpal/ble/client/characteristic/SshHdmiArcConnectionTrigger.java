/*
 * Holds the HDMI ARC connection trigger as one raw byte with no enum check: parse stores any
 * single byte and toByteArray sends it back.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public class SshHdmiArcConnectionTrigger extends Characteristic {

    /**
     * The default -1 is written as 0xFF, since ByteArrayOutputStream.write keeps only the low 8
     * bits.
     */
    private int value = -1;

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.SSH_HDMI_ARC_CONNECTION_TRIGGER;
    }

    @Override
    public byte[] toByteArray() {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        bao.write(value);
        return bao.toByteArray();
    }

    @Override
    public boolean parse(byte[] byteArray) {
        // Arrays of any other length, empty ones included, are refused.
        if (byteArray.length != 1) {
            SpLog.error(TAG, "Invalid Data Length");
            return false;
        }

        value = byteArray[0];
        return true;
    }

    private static final String TAG = SshHdmiArcConnectionTrigger.class.getSimpleName();
}
