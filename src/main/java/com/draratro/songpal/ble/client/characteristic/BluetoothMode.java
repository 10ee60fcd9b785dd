/*
 * Carries a one-byte Bluetooth mode value: parse converts the first byte with
 * BluetoothModeValue.fromByte, and toByteArray writes the current mode back as a single byte.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.param.BluetoothModeValue;
import com.draratro.songpal.util.SpLog;

/**
 * Characteristic class for Bluetooth Mode.
 */
public final class BluetoothMode extends Characteristic {

    private static final String TAG = "BluetoothMode";

    private BluetoothModeValue mode = BluetoothModeValue.UNKNOWN;

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.BLUETOOTH_MODE;
    }

    @Override
    public byte[] toByteArray() {
        return new byte[] {
                mode.getValue()
        };
    }

    @Override
    public boolean parse(byte[] data) {
        // Only an empty array is rejected. Bytes after the first are ignored, and the converted
        // value is stored without an UNKNOWN check, unlike the LE mode status characteristic.
        if (data.length < 1) {
            SpLog.error(TAG, "Invalid Data Length");
            return false;
        }

        mode = BluetoothModeValue.fromByte(data[0]);
        return true;
    }

    public BluetoothModeValue getMode() {
        return mode;
    }

    public void setMode(final BluetoothModeValue mode) {
        this.mode = mode;
    }
}
