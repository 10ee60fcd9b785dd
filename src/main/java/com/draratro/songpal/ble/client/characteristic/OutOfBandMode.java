/*
 * Stores the out-of-band mode as one enum value and exchanges it as a single byte. mode stays
 * OUT_OF_RANGE until parse or setMode sets it.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.param.OutOfBandModeValue;
import com.draratro.songpal.util.SpLog;

final public class OutOfBandMode extends Characteristic {

    private OutOfBandModeValue mode = OutOfBandModeValue.OUT_OF_RANGE;

    private static final String logTag = OutOfBandMode.class.getSimpleName();

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.OUT_OF_BAND_MODE;
    }

    @Override
    public byte[] toByteArray() {
        return new byte[]{mode.getValue()};
    }

    @Override
    public boolean parse(byte[] dataBytes) {

        // Any non-empty payload passes, and bytes after the first are ignored.
        if (dataBytes.length < 1) {
            SpLog.error(logTag, "Invalid Data Length");
            return false;
        }

        // Whatever fromValue returns is stored without a further check, so parse returns true for
        // every non-empty payload.
        mode = OutOfBandModeValue.fromValue(dataBytes[0]);

        return true;
    }

    public void setMode(OutOfBandModeValue mode) {
        this.mode = mode;
    }

}
