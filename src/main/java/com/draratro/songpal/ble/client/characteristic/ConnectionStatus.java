/*
 * Pairs a connection status value with a result code, carried in that order as the first and
 * second byte. parse fills both fields from an incoming array, and toByteArray emits them in the
 * same two-byte layout.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.param.ConnectionStatusResult;
import com.draratro.songpal.ble.client.param.ConnectionStatusValue;
import com.draratro.songpal.util.SpLog;

/**
 * Characteristic class for Connection Status.
 */
public final class ConnectionStatus extends Characteristic {

    private static final String TAG = "ConnectionStatus";

    private ConnectionStatusValue value = ConnectionStatusValue.UNKNOWN;
    private ConnectionStatusResult result = ConnectionStatusResult.UNKNOWN;

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.CONNECTION_STATUS;
    }

    @Override
    public byte[] toByteArray() {
        return new byte[] {
                this.value.getValue(),
                this.result.getValue()
        };
    }

    @Override
    public boolean parse(byte[] data) {
        // At least two bytes are required: a shorter array leaves both fields unchanged, and
        // anything beyond byte 1 is ignored.
        if (data.length < 2) {
            SpLog.error(TAG, "Invalid Data Length");
            return false;
        }

        // Each byte is converted on its own, so an unrecognized value in one does not stop the
        // other from being stored.
        this.value = ConnectionStatusValue.fromByte(data[0]);
        this.result = ConnectionStatusResult.fromByte(data[1]);
        return true;
    }

    public ConnectionStatusResult getResult() {
        return result;
    }

    public ConnectionStatusValue getValue() {
        return value;
    }

    public void setResult(final ConnectionStatusResult result) {
        this.result = result;
    }

    public void setValue(final ConnectionStatusValue value) {
        this.value = value;
    }
}
