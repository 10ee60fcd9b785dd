/*
 * Reads a device ID from a 3 to 20 byte payload. parse keeps a copy of the raw bytes and decodes
 * everything after the first two bytes as UTF-8 text, which getDeviceId returns.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.Utf8;

import java.util.Arrays;

public class SshDeviceId extends Characteristic {

    /**
     * Holds 20 zero bytes until a successful parse replaces it with a copy sized to the received
     * payload.
     */
    private byte[] rawData = new byte[20];
    /**
     * Stays null until parse succeeds.
     */
    private String deviceId;

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.SSH_DEVICE_ID;
    }

    @Override
    public byte[] toByteArray() {
        return rawData;
    }

    @Override
    public boolean parse(byte[] byteArray) {
        // With these bounds, a 3-byte payload yields a 1-byte ID and a 20-byte payload an 18-byte
        // ID.
        if (byteArray.length < 3) {
            SpLog.error(TAG, "Data length " + byteArray.length + " is too short");
            return false;
        }
        if (byteArray.length > 20) {
            SpLog.error(TAG, "Data length " + byteArray.length + " is too long");
            return false;
        }

        this.rawData = Arrays.copyOf(byteArray, byteArray.length);

        // The device ID string follows the first two bytes
        deviceId = Utf8.decode(Arrays.copyOfRange(rawData, 2, rawData.length));
        return true;
    }

    public String getDeviceId() {
        return deviceId;
    }

    private static final String TAG = SshDeviceId.class.getSimpleName();
}
