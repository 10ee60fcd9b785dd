/*
 * Holds a single-byte Bluetooth LE mode status as a BooleanStatus. parse validates the incoming
 * byte, and both parse and setStatus update the field that toByteArray writes back as one byte.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.param.BooleanStatus;
import com.draratro.songpal.util.SpLog;

/**
 * Characteristic class for Bluetooth LE Mode Status.
 */
public class BluetoothLeModeStatus extends Characteristic {

    private static final String TAG = "BluetoothLeModeStatus";

    /**
     * Starts as UNKNOWN, which parse never stores, so it stays UNKNOWN until a valid value arrives
     * or setStatus is called.
     */
    private BooleanStatus status = BooleanStatus.UNKNOWN;

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.BLUETOOTH_LE_MODE_STATUS;
    }

    @Override
    public byte[] toByteArray() {
        return new byte[] {
                status.getValue()
        };
    }

    @Override
    public boolean parse(byte[] data) {
        if (data.length != 1) {
            SpLog.warn(TAG, "Invalid data length !");
            return false;
        }

        // The decoded value is kept in a local and copied to the field only after it passes the
        // UNKNOWN check, so a rejected byte leaves the previous status intact.
        BooleanStatus status = BooleanStatus.fromByte(data[0]);
        if (status == BooleanStatus.UNKNOWN) {
            SpLog.warn(TAG, "Invalid result value !");
            return false;
        }

        this.status = status;
        return true;
    }

    public BooleanStatus getStatus() {
        return status;
    }

    public void setStatus(final BooleanStatus status) {
        this.status = status;
    }
}
