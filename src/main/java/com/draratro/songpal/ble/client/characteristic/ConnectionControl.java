/*
 * Carries a one-byte connection control command as a ConnectionControlValue: setValue or parse
 * fills the field, and toByteArray sends it back as a single byte.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.param.ConnectionControlValue;
import com.draratro.songpal.util.SpLog;

/**
 * Characteristic class for Connection Control.
 */
public final class ConnectionControl extends Characteristic {

    private static final String TAG = "ConnectionControl";

    private ConnectionControlValue value = ConnectionControlValue.UNKNOWN;

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.CONNECTION_CONTROL;
    }

    @Override
    public byte[] toByteArray() {
        return new byte[] {
                this.value.getValue()
        };
    }

    @Override
    public boolean parse(byte[] data) {
        // An empty array is rejected. Otherwise only the first byte is read, its converted value
        // is stored as fromByte returns it, and any further bytes are ignored.
        if (data.length < 1) {
            SpLog.error(TAG, "Invalid Data Length");
            return false;
        }

        this.value = ConnectionControlValue.fromByte(data[0]);
        return true;
    }

    public ConnectionControlValue getValue() {
        return value;
    }

    public void setValue(final ConnectionControlValue value) {
        this.value = value;
    }
}
