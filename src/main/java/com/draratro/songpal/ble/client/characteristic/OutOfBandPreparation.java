/*
 * Holds the out-of-band preparation state as a single enum value, read from and written as exactly
 * one byte. It starts as OUT_OF_RANGE and can also be set directly through setPreparation.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.param.OutOfBandPreparationValue;
import com.draratro.songpal.util.SpLog;

final public class OutOfBandPreparation extends Characteristic {

    private OutOfBandPreparationValue preparation = OutOfBandPreparationValue.OUT_OF_RANGE;

    private static final String logTag = OutOfBandPreparation.class.getSimpleName();

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.OUT_OF_BAND_PREPARATION;
    }

    @Override
    public byte[] toByteArray() {
        return new byte[]{preparation.getValue()};
    }

    @Override
    public boolean parse(byte[] dataBytes) {

        // Exactly one byte is required; an empty or longer payload is rejected.
        if (dataBytes.length != 1) {
            SpLog.warn(logTag, "Invalid data length !");
            return false;
        }

        OutOfBandPreparationValue value = OutOfBandPreparationValue.fromValue(dataBytes[0]);

        // Only a recognized value replaces preparation, so a failed parse keeps the earlier state.
        if (value == OutOfBandPreparationValue.OUT_OF_RANGE) {
            SpLog.warn(logTag, "Invalid preparation value !");
            return false;
        }

        preparation = value;

        return true;
    }

    public OutOfBandPreparationValue getPreparation() {
        return preparation;
    }

    /**
     * Unlike parse, this accepts any value, including OUT_OF_RANGE, which toByteArray then
     * encodes.
     */
    public void setPreparation(OutOfBandPreparationValue preparation) {
        this.preparation = preparation;
    }
}
