/*
 * Holds one KeyInformationValue decoded from the first received byte and written back as a single
 * byte. It starts as DEFAULT, and parse stores only results other than UNKNOWN, so a rejected byte
 * keeps the previous value.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.param.KeyInformationValue;
import com.draratro.songpal.util.SpLog;

/**
 * KEY_INFORMATION characteristic
 */
public final class KeyInformation extends Characteristic {

    private static final String logTag = KeyInformation.class.getSimpleName();

    private KeyInformationValue keyInformationValue;

    public KeyInformation() {
        keyInformationValue = KeyInformationValue.DEFAULT;
    }

    @Override
    public boolean parse(byte[] data) {
        // A null array is rejected here along with an empty one, and both are logged as a length
        // error.
        if (null == data || data.length < 1) {
            SpLog.error(logTag, "Invalid Data Length");
            return false;
        }
        KeyInformationValue keyInformationValue = KeyInformationValue.fromByte(data[0]);
        // An unrecognized byte is rejected without logging. Bytes beyond the first are ignored.
        if (keyInformationValue == KeyInformationValue.UNKNOWN) {
            return false;
        }
        this.keyInformationValue = keyInformationValue;
        return true;
    }

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.KEY_INFORMATION;
    }

    @Override
    public byte[] toByteArray() {
        return new byte[]{keyInformationValue.getValue()};
    }

    public KeyInformationValue getKeyInformationValue() {
        return keyInformationValue;
    }
}
