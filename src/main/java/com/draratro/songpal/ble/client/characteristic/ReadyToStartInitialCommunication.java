/*
 * Represents a one-byte ready status. parse requires exactly one byte and maps it through
 * ReadyStatus, toByteArray logs and returns that status byte, and the status can also be set
 * directly.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.param.ReadyStatus;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

public class ReadyToStartInitialCommunication extends Characteristic {

    /**
     * Stays OUT_OF_RANGE until parse or setStatus supplies a value, so toByteArray before then
     * encodes OUT_OF_RANGE.
     */
    private ReadyStatus status = ReadyStatus.OUT_OF_RANGE;

    private static final String logTag = ReadyToStartInitialCommunication.class.getSimpleName();

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.READY_TO_START_INITIAL_COMMUNICATION;
    }

    @Override
    public byte[] toByteArray() {
        byte[] byteArray = new byte[]{status.getValue()};
        SpLog.debug(logTag, "ByteArray : " + ByteDump.dump(byteArray, ' '));
        return byteArray;
    }

    @Override
    public boolean parse(byte[] dataBytes) {

        if (dataBytes.length != 1) {
            SpLog.error(logTag, "Invalid Data Length");
            return false;
        }

        // The mapped value is stored without a further check, so parse returns true for every
        // one-byte payload.
        status = ReadyStatus.fromValue(dataBytes[0]);
        return true;
    }

    public ReadyStatus getStatus() {
        return status;
    }

    public void setStatus(ReadyStatus status) {
        this.status = status;
    }
}
