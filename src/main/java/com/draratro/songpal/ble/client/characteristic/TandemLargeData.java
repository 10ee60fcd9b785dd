/*
 * Ties the TANDEM_LARGE_DATA characteristic UUID to a payload. That payload is created empty and
 * not replaced anywhere in this class, so toByteArray returns a zero-length array.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;

/**
 * Characteristic for Tandem data
 *
 */
public class TandemLargeData extends Characteristic {
    private static final String logTag = "TandemLargeData";

    private byte[] data;

    /**
     * 送信データ領域を初期化している。
     */
    public TandemLargeData() {
        data = new byte[0];
    }

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.TANDEM_LARGE_DATA;
    }

    @Override
    public byte[] toByteArray() {
        return data;
    }

    /**
     * Accepts any received bytes as valid and stores none of them.
     */
    @Override
    public boolean parse(byte[] receivedData) {
        return true;
    }
}
