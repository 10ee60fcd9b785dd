/*
 * Links the TANDEM_SHOT_ACC characteristic UUID to a byte payload. The payload is initialised
 * empty and never reassigned here, so serializing produces a zero-length array.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;

/**
 * Characteristic for Tandem data
 *
 */
public class TandemShotAcc extends Characteristic {
    private static final String logTag = "TandemShotAcc";

    private byte[] data;

    public TandemShotAcc() {
        data = new byte[0];
    }

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.TANDEM_SHOT_ACC;
    }

    @Override
    public byte[] toByteArray() {
        return data;
    }

    /**
     * Returns true regardless of the received bytes, which are not stored.
     */
    @Override
    public boolean parse(byte[] receivedData) {
        return true;
    }
}
