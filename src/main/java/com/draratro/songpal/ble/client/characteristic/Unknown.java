/*
 * Fallback characteristic that reports CharacteristicUuid.UNKNOWN, serialises to the single byte
 * 0xFF, and refuses every payload because parse always returns false.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;

/** Unknown type characteristic instance. */
public final class Unknown extends Characteristic {

    /** {@inheritDoc} */
    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.UNKNOWN;
    }

    /** {@inheritDoc} */
    @Override
    public byte[] toByteArray() {
        return new byte[] {(byte)0xFF};
    }

    @Override
    public boolean parse(byte[] data) {
        return false;
    }
}
