/*
 * Holds FOTA request bytes, set through parse, as a copy of the input. createRequest builds a
 * ready instance from an SssFotaCommand, and toByteArray returns the stored copy.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.ServiceUuid;
import com.draratro.songpal.ble.logic.sssfota.SssFotaCommand;

public class SssFotaRequest extends Characteristic {
    private byte[] data;

    /**
     * Builds a request bound to BLANC_FOTA_SERVICE whose bytes are the prepare-to-receive command
     * for the given product name and total data length.
     */
    public static SssFotaRequest createRequest(String productName, long allDataLength) {
        SssFotaRequest characteristic = new SssFotaRequest();

        characteristic.setServiceUuid(ServiceUuid.BLANC_FOTA_SERVICE);
        final SssFotaCommand command
                = SssFotaCommand.requestPrepareToReceive(productName, allDataLength);

        // parse always returns true, so its result is not checked.
        characteristic.parse(command.toBytes());
        return characteristic;
    }

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.SSS_FOTA_REQUEST;
    }

    @Override
    public byte[] toByteArray() {
        return data;
    }

    @Override
    public boolean parse(byte[] data) {
        this.data = data.clone();
        return true;
    }
}
