/*
 * Maps the BLANC FOTA ready-transfer characteristic to its service and UUID, and decodes incoming
 * values into two unsigned bytes. Serializing yields an empty array.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.ServiceUuid;

/**
 * Implementation of the Blanc FOTA Ready Transfer.
 * This class can parse only.
 */
public class BlancFotaReadyTransfer extends Characteristic {
    private int firstByte  = -1;
    private int secondByte = -1;

    @Override
    public ServiceUuid getServiceUuid() {
        return ServiceUuid.BLANC_FOTA_SERVICE;
    }

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.BLANC_FOTA_READY_TRANSFER;
    }

    @Override
    public byte[] toByteArray() {
        return new byte[0];
    }

    /**
     * Both bytes are reset to -1 before the length check, so an empty or rejected value leaves -1
     * as the "not present" marker. Only lengths 0 and 2 are accepted.
     */
    @Override
    public boolean parse(final byte[] data) {
        firstByte  = -1;
        secondByte = -1;

        if (data.length == 0 ||
                data.length == 2) {

            if (data.length == 2) {
                // Masking with 0xFF turns a signed byte into 0..255; for example, byte 0xFE (-2)
                // becomes 254.
                firstByte  = (int)data[0] & 0xFF;
                secondByte = (int)data[1] & 0xFF;
            }

            return true;
        }

        return false;
    }
}
