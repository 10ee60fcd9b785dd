/*
 * Keeps the OOBE mode status as one SshOobeModeStatusValue. It is sent as exactly one byte, and
 * parse only adopts a one-byte input whose value is a known constant.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.param.SshOobeModeStatusValue;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

/**
 * OOBE mode status Characteristic.
 */
public final class SshOobeModeStatus extends Characteristic {

    private static final String TAG = SshOobeModeStatus.class.getSimpleName();

    // [0][byte]
    private SshOobeModeStatusValue value = SshOobeModeStatusValue.OUT_OF_RANGE;

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.SSH_OOBE_MODE_STATUS;
    }

    @Override
    public byte[] toByteArray() {
        final byte[] writeData = new byte[1];
        // Before any successful parse or setValue, the byte sent is that of OUT_OF_RANGE.
        writeData[0] = value.getValue();
        SpLog.debug(TAG, "ByteArray : " + ByteDump.dump(writeData, ' '));
        return writeData;
    }

    @Override
    public boolean parse(final byte[] data) {
        if (data.length != 1) { // OOBE_MODE_STATUS is 1 byte
            SpLog.error(TAG, "Invalid Data Length");
            return false;
        }

        // An unknown byte fails the parse with a warning and leaves the stored status unchanged.
        if (SshOobeModeStatusValue.fromValue(data[0]) == SshOobeModeStatusValue.OUT_OF_RANGE) {
            SpLog.warn(TAG, "Invalid sshOobeModeStatus value !");
            return false;
        }

        this.value = SshOobeModeStatusValue.fromValue(data[0]);
        return true;
    }

    /**
     * Get the SshOobeModeStatus value
     *
     * @return SshOobeModeStatus value
     */
    public SshOobeModeStatusValue getValue() {
        return value;
    }

    /**
     * Set to update the data
     *
     * @param value Status value
     */
    public void setValue(final SshOobeModeStatusValue value) {
        // A null status is stored as is, and toByteArray would then throw NullPointerException.
        this.value = value;
    }


}
