/*
 * Ties this characteristic to the BLANC FOTA service and its data sink UUID. Serializing returns
 * the held byte array as is, and parsing is not supported.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.ServiceUuid;

/**
 * Implementation of the BLANC FOTA Data Sink.
 * This class cannot parse.
 */
public class BlancFotaDataSink extends Characteristic {

    private byte[] data ;

    @Override
    public ServiceUuid getServiceUuid() {
        return ServiceUuid.BLANC_FOTA_SERVICE;
    }

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.BLANC_FOTA_DATA_SINK;
    }

    @Override
    public byte[] toByteArray() {
        return data;
    }

    /**
     * Always reports failure, so any value read from the device is discarded and no field changes.
     */
    @Override
    public boolean parse(final byte[] _data) {
        return false;
    }
}
