/*
 * Wraps a one-byte MTU status as an MtuStatus: parse converts the single incoming byte, and
 * toByteArray writes the current status and logs the bytes at debug level.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.param.MtuStatus;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

/**
 * Characteristic class for Determine MTU.
 */
public class DetermineMtu extends Characteristic {

    private static final String TAG = "DetermineMtu";

    /**
     * Starts as OUT_OF_RANGE, which is what toByteArray sends if neither parse nor setMtuStatus
     * has run.
     */
    private MtuStatus mtuStatus = MtuStatus.OUT_OF_RANGE;

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.DETERMINE_MTU;
    }

    @Override
    public byte[] toByteArray() {
        byte[] data = new byte[] {
                mtuStatus.getValue() };
        SpLog.debug(TAG, "ByteArray : " + ByteDump.dump(data, ' '));
        return data;
    }

    @Override
    public boolean parse(byte[] data) {
        // Exactly one byte is required, and a rejected array leaves the previous status. An
        // accepted byte's converted value is stored without further checks.
        if (data.length != 1) {
            SpLog.error(TAG, "Invalid Data Length");
            return false;
        }

        mtuStatus = MtuStatus.fromByte(data[0]);
        return true;
    }

    public MtuStatus getMtuStatus() {
        return mtuStatus;
    }

    public void setMtuStatus(final MtuStatus mtuStatus) {
        this.mtuStatus = mtuStatus;
    }
}
