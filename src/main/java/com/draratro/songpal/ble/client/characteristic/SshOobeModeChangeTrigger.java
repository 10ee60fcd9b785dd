/*
 * Holds the one-byte OOBE mode change trigger as an SshOobeModeChangeTriggerValue. It writes the
 * trigger as a single byte and accepts only a one-byte value that maps to a known constant.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.param.SshOobeModeChangeTriggerValue;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

/**
 * OOBE mode change trigger Characteristic.
 */
public final class SshOobeModeChangeTrigger extends Characteristic {

    private static final String TAG = SshOobeModeChangeTrigger.class.getSimpleName();

    // [0][byte]
    private SshOobeModeChangeTriggerValue value = SshOobeModeChangeTriggerValue.OUT_OF_RANGE;

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.SSH_OOBE_MODE_CHANGE_TRIGGER;
    }

    @Override
    public byte[] toByteArray() {
        final byte[] writeData = new byte[1];

        // Until setValue or a successful parse runs, this writes the byte that OUT_OF_RANGE
        // carries.
        writeData[0] = value.getValue();

        SpLog.debug(TAG, "ByteArray : " + ByteDump.dump(writeData, ' '));
        return writeData;
    }

    @Override
    public boolean parse(final byte[] data) {
        if (data.length != 1) { // OOBE_MODE_CHANGE_TRIGGER is 1 byte
            SpLog.error(TAG, "Invalid Data Length");
            return false;
        }

        // A byte that maps to OUT_OF_RANGE is rejected before the field is touched, so a failed
        // parse keeps the previous value. The byte is decoded twice, once here and once for
        // storing.
        if (SshOobeModeChangeTriggerValue.fromValue(data[0]) == SshOobeModeChangeTriggerValue.OUT_OF_RANGE) {
            SpLog.warn(TAG, "Invalid sshOobeModeChangeTrigger value !");
            return false;
        }

        this.value = SshOobeModeChangeTriggerValue.fromValue(data[0]);
        return true;
    }

    /**
     * Get the SshOobeModeChangeTrigger value
     *
     * @return SshOobeModeChangeTrigger value
     */
    public SshOobeModeChangeTriggerValue getValue() {
        return value;
    }

    /**
     * Set to update the data
     *
     * @param value Trigger value
     */
    public void setValue(final SshOobeModeChangeTriggerValue value) {
        // There is no null check, so a null value makes a later toByteArray throw
        // NullPointerException.
        this.value = value;
    }
}
