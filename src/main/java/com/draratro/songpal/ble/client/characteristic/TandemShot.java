/*
 * Maps the TANDEM_SHOT characteristic UUID to a payload. That payload stays the empty array built
 * by the constructor, so toByteArray returns zero bytes.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;

/**
 * Characteristic for Tandem data
 *
 */
public class TandemShot extends Characteristic {
    private byte[] data;

    public TandemShot() {
        data = new byte[0];
    }

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.TANDEM_SHOT;
    }

    @Override
    public byte[] toByteArray() {
        return data;
    }

    /**
     * Reports success for any input and keeps nothing from it.
     */
    @Override
    public boolean parse(byte[] receivedData) {
        return true;
    }
}
