/*
 * Holds the trigger for reading the connected device's hash value as one raw byte: parse takes any
 * single byte and toByteArray writes it back unchanged.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class SshHdmiConnectedDeviceHashValueTrigger extends Characteristic {

    /**
     * Defaults to 0, so a frame built before parse is the single byte 0x00.
     */
    private int value = 0;


    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.SSH_HDMI_CONNECTED_DEVICE_HASH_VALUE_TRIGGER;
    }

    @Override
    public byte[] toByteArray() {
        final ByteArrayOutputStream bao = new ByteArrayOutputStream();
        bao.write(value);
        return bao.toByteArray();
    }

    @Override
    public boolean parse(byte[] byteArray) {
        // Every other length is rejected, and value keeps its old content.
        if (byteArray.length != 1) {
            SpLog.error(TAG, "Data length " + byteArray.length + " is invalid");
            return false;
        }
        this.value = byteArray[0];
        return true;
    }


    private static final String TAG = SshHdmiConnectedDeviceHashValueTrigger.class.getSimpleName();
}
