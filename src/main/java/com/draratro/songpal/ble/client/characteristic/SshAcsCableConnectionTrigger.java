/*
 * Holds a single raw trigger byte that parse stores and toByteArray writes back, with no mapping
 * to named values.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

final public class SshAcsCableConnectionTrigger extends Characteristic {

    private static final String logTag = SshAcsCableConnectionTrigger.class.getSimpleName();

    /**
     * When written through write(int), -1 keeps only its low eight bits, so the default encodes as
     * 0xFF.
     */
    private int value = -1;

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.SSH_ACS_CABLE_CONNECTION_TRIGGER;
    }

    @Override
    public byte[] toByteArray() {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(value);
        return o.toByteArray();
    }

    @Override
    public boolean parse(byte[] dataBytes) {

        if (dataBytes.length != 1) {
            SpLog.error(logTag, "Invalid Data Length");
            return false;
        }

        // The byte is stored sign-extended, so 0x80 becomes -128, and writing it again yields
        // 0x80.
        value = dataBytes[0];

        return true;
    }
}
