/*
 * Stores a copy of each notification value passed to parse, unchecked, and toByteArray returns
 * that copy, or null if parse has not run.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;

public class SssFotaNotification extends Characteristic {
    private byte[] data;

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.SSS_FOTA_NOTIFICATION;
    }

    @Override
    public byte[] toByteArray() {
        return data;
    }

    @Override
    public boolean parse(byte[] data) {
        // Any length is accepted, including zero, and parse always reports success.
        this.data = data.clone();
        return true;
    }
}
