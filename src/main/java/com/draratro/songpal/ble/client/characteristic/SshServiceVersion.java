/*
 * Holds the service version as an int and converts it to and from the two-byte value with ByteDump
 * helpers.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

/**
 * Service Version Characteristic.
 */
public final class SshServiceVersion extends Characteristic {

    private static final String TAG = SshServiceVersion.class.getSimpleName();

    // [0..1] Version (2 bytes)
    private int version;

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.SSH_SERVICE_VERSION;
    }

    @Override
    public byte[] toByteArray() {
        // The byte order is whatever ByteDump.intToTwoBytes uses. Before a successful parse,
        // version is 0.
        final byte[] result = ByteDump.intToTwoBytes(version);
        SpLog.debug(TAG, "ByteArray : " + ByteDump.dump(result, ' '));
        return result;
    }

    @Override
    public boolean parse(final byte[] data) {
        if (data.length != 2) {
            SpLog.error(TAG, "Invalid Data Length");
            return false;
        }

        // Exactly two bytes are combined as an unsigned 16-bit number, so version ends up in 0 to
        // 65535.
        version = ByteDump.toUnsignedInt16(data[0], data[1]);
        return true;
    }
}
