package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;

/** Unknown type characteristic instance. */
public final class Unknown extends Characteristic {

    /** {@inheritDoc} */
    @Override
    public CharacteristicUuid getUuid() {
        return CharacteristicUuid.UNKNOWN;
    }

    /** {@inheritDoc} */
    @Override
    public byte[] getBytes() {
        // Always the single byte 0xFF, since this type carries no state.
        return new byte[] {(byte)0xFF};
    }

    @Override
    public boolean parseBytes(byte[] data) {
        // Always fails, because an unknown characteristic has no layout to parse.
        return false;
    }
}
