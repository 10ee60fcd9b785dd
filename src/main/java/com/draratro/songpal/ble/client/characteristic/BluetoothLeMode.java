/*
 * Encodes and decodes a 16-byte Bluetooth LE mode value in which only bit 6 of byte 3 carries
 * meaning. parse stores that bit as the enabled flag, and toByteArray fills every other bit with
 * random data.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

import java.util.Random;

public class BluetoothLeMode extends Characteristic {

    private static final String TAG = "BluetoothLeMode";
    private boolean enabled = false;

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.BLUETOOTH_LE_MODE;
    }

    @Override
    public byte[] toByteArray() {
        // Random bytes; bit 6 of byte 3 carries the enabled flag.
        Random rand = new Random();
        byte[] data = new byte[16];
        for (int i = 0; i < data.length; i++) {
            data[i] = ByteDump.toByte(rand.nextInt(256));
            if (i == 3) {
                // Clearing bit 6 first means adding 64 only sets that bit and never carries into
                // bit 7; for example, 0xC5 becomes 0x85, then 0xC5 again when enabled.
                data[i] &= ~0x40;
                if (enabled) {
                    data[i] += 64;
                }
            }
        }
        return data;
    }

    /**
     * Any length other than 16 is rejected and enabled keeps its previous value. The masked byte
     * is either 0 or 64, so the byte cast leaves it unchanged and the test is true only when bit 6
     * is set.
     */
    @Override
    public boolean parse(byte[] data) {
        if (data.length != 16) {
            SpLog.warn(TAG, "Invalid data length !");
            return false;
        }
        // Byte 3
        // bit6: enabled flag
        enabled = ((byte) (data[3] & 0x40) == 0x40);
        return true;
    }
}
