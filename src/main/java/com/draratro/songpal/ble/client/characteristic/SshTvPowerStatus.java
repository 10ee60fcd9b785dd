/*
 * Holds the TV power status as one SshTvPowerStatusValue. It writes the status as a single byte,
 * and parse accepts only one byte that decodes to a known constant.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.param.SshTvPowerStatusValue;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

public class SshTvPowerStatus extends Characteristic{

    private static final String TAG = SshTvPowerStatus.class.getSimpleName();

    // [0][byte]
    private SshTvPowerStatusValue value = SshTvPowerStatusValue.OUT_OF_RANGE;

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.SSH_TV_POWER_STATUS;
    }

    @Override
    public byte[] toByteArray() {
        final byte[] writeData = new byte[1];

        // Until a successful parse or setValue, the byte written is that of OUT_OF_RANGE.
        writeData[0] = value.getValue();

        SpLog.debug(TAG, "ByteArray : " + ByteDump.dump(writeData, ' '));
        return writeData;
    }

    @Override
    public boolean parse(byte[] data) {
        if (data.length != 1) { // TV Power status characteristic is 1 byte
            SpLog.error(TAG, "Invalid Data Length");
            return false;
        }

        // An unknown byte fails with a warning before the field changes, so the previous status is
        // kept.
        if (SshTvPowerStatusValue.fromValue(data[0]) == SshTvPowerStatusValue.OUT_OF_RANGE) {
            SpLog.warn(TAG, "Invalid status value !");
            return false;
        }

        this.value = SshTvPowerStatusValue.fromValue(data[0]);
        return true;
    }

    public SshTvPowerStatusValue getValue() {
        return value;
    }

    /**
     * Set to update the data
     *
     * @param value status
     */
    public void setValue(final SshTvPowerStatusValue value) {
        // No null check is made, so null here makes toByteArray throw NullPointerException.
        this.value = value;
    }
}
