/*
 * Stores a raw registration payload of 3 to 20 bytes, filled by parse from received data or by
 * setData before sending. toByteArray hands back the stored array itself.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.util.SpLog;

import java.util.Arrays;

final public class SeedsSigningAndDeviceRegistration extends Characteristic {

    private static final String logTag = SeedsSigningAndDeviceRegistration.class.getSimpleName();

    /**
     * Twenty zero bytes until valid data is stored.
     */
    private byte[] data = new byte[20];

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.SEEDS_SIGNING_AND_DEVICE_REGISTRATION;
    }

    @Override
    public byte[] toByteArray() {
        return data;
    }

    @Override
    public boolean parse(byte[] dataBytes) {

        // Bounds are inclusive: 3 and 20 bytes are accepted, while 2 or 21 are rejected and the
        // old data is kept.
        if (dataBytes.length < 3) {
            SpLog.error(logTag, "Data length " + dataBytes.length + " is too short");
            return false;
        }

        if (dataBytes.length > 20) {
            SpLog.error(logTag, "Data length " + dataBytes.length + " is too long");
            return false;
        }

        data = Arrays.copyOf(dataBytes, dataBytes.length);

        return true;
    }

    public void setData(byte[] data) {

        // Applies the same 3-to-20 limit as parse, but a bad length is only logged, and the call
        // returns without changing data.
        if (data.length < 3) {
            SpLog.error(logTag, "Data length " + data.length + " is too short");
            return;
        }

        if (data.length > 20) {
            SpLog.error(logTag, "Data length " + data.length + " is too long");
            return;
        }

        this.data = Arrays.copyOf(data, data.length);
    }
}
