/*
 * Holds the TV power trigger command as one SshTvPowerTriggerValue, written as a single byte. It
 * is replaced only by a one-byte input that maps to a known constant.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.param.SshTvPowerTriggerValue;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

public class SshTvPowerTrigger extends Characteristic{

    private static final String TAG = SshTvPowerTrigger.class.getSimpleName();

    // [0][byte]
    private SshTvPowerTriggerValue value = SshTvPowerTriggerValue.OUT_OF_RANGE;

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.SSH_TV_POWER_TRIGGER;
    }

    @Override
    public byte[] toByteArray() {
        final byte[] writeData = new byte[1];

        // Before setValue or a successful parse, this writes the byte belonging to OUT_OF_RANGE.
        writeData[0] = value.getValue();

        SpLog.debug(TAG, "ByteArray : " + ByteDump.dump(writeData, ' '));
        return writeData;
    }

    @Override
    public boolean parse(byte[] data) {
        if (data.length != 1) { // TV Power trigger characteristic is 1 byte
            SpLog.error(TAG, "Invalid Data Length");
            return false;
        }

        // A byte decoding to OUT_OF_RANGE is refused and the stored command is left as it was.
        if (SshTvPowerTriggerValue.fromValue(data[0]) == SshTvPowerTriggerValue.OUT_OF_RANGE) {
            SpLog.warn(TAG, "Invalid value !");
            return false;
        }

        this.value = SshTvPowerTriggerValue.fromValue(data[0]);
        return true;
    }

    public SshTvPowerTriggerValue getValue() {
        return value;
    }

    /**
     * Set to update the data
     *
     * @param value command
     */
    public void setValue(final SshTvPowerTriggerValue value) {
        // Null is accepted here, but toByteArray would then throw NullPointerException.
        this.value = value;
    }

}
