/*
 * Holds one pairing-status flag, which is read from and written to its BLE characteristic as a
 * single byte.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.param.BooleanStatus;
import com.draratro.songpal.util.SpLog;

public class PairingStatus extends Characteristic {

    private static final String logTag = "PairingStatus";

    /**
     * Starts as UNKNOWN, so calling toByteArray before any successful parse sends UNKNOWN's byte.
     */
    private BooleanStatus status = BooleanStatus.UNKNOWN;

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.PAIRING_STATUS;
    }

    @Override
    public byte[] toByteArray() {
        return new byte[]{ this.status.getValue() };
    }

    @Override
    public boolean parse(byte[] receivedData) {
        // Exactly one byte is accepted. An empty or longer payload is logged and rejected, and
        // status keeps its previous value.
        if(receivedData.length != 1) {
            SpLog.error(logTag, "Invalid Data Length");
            return false;
        }
        this.status = BooleanStatus.fromByte(receivedData[0]);
        return true;
    }

}
