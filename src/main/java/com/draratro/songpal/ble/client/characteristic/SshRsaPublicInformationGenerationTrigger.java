/*
 * Holds a 16-byte trigger value, first derived from a random UUID. toByteArray returns it as is,
 * and parse replaces it with a copy of any 16-byte input.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.util.SpLog;

import java.util.Arrays;
import java.util.UUID;

public final class SshRsaPublicInformationGenerationTrigger extends Characteristic {

    private static final String TAG = SshRsaPublicInformationGenerationTrigger.class.getSimpleName();

    // [16][byte] Random value taken from a random UUID
    private byte[] value = hexToBytes(UUID.randomUUID().toString().replace("-", ""));

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.SSH_RSA_PUBLIC_KEY_INFORMATION_GENERATION_TRIGGER;
    }

    @Override
    public byte[] toByteArray() {
       // Returns the internal array, not a copy.
       return this.value;
    }

    @Override
    public boolean parse(byte[] data) {
        if( data.length != 16){
            SpLog.error(TAG, "Data length " + data.length + " is invalid");
            return false;
        }
        // A copy is kept, so later changes to the caller's array do not alter the value.
        value = Arrays.copyOf(data, data.length);
        return true;
    }

    /**
     * Turns each pair of hex digits into one byte. A UUID string without hyphens has 32 digits,
     * giving 16 bytes. A pair such as ff parses to 255, which the cast turns into -1. Halving the
     * length drops a trailing odd digit.
     */
    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * (i + 1)), 16);
        }
        return bytes;
    }
}
