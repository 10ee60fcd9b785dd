/*
 * Pairs the TANDEM_LARGE_DATA_ACC characteristic UUID with a byte payload. The payload is set to
 * an empty array on construction and left that way, so the serialized form has no bytes.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;

/**
 * Characteristic for Tandem data
 *
 */
public class TandemLargeDataAcc extends Characteristic {
    private static final String logTag = "TandemLargeDataAcc";

    private byte[] data;

    public  TandemLargeDataAcc() {
        data = new byte[0];
    }

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.TANDEM_LARGE_DATA_ACC;
    }

    @Override
    public byte[] toByteArray() {
        return data;
    }

    /**
     * Always succeeds and ignores the incoming payload.
     */
    @Override
    public boolean parse(byte[] receivedData) {
        return true;
    }
}
