package com.draratro.songpal.ble.client;

/**
 * A GATT characteristic value: its UUID, the service it belongs to, and its bytes in both directions.
 */
public abstract class Characteristic {

    /**
     * The longest value a characteristic carries: 512 bytes, the GATT limit for an attribute value.
     */
    protected static final int MAX_DATA_LENGTH = 512;

    /**
     * The service this characteristic is read from or written to; UNKNOWN until set.
     */
    private ServiceUuid serviceUuid = ServiceUuid.UNKNOWN;

    /**
     * The UUID enum that stands for this characteristic.
     */
    public abstract CharacteristicUuid getCharacteristicUuid();

    /**
     * The bytes written to the device for this value.
     */
    public abstract byte[] toByteArray();

    /**
     * Takes the value from bytes read or notified from the device.
     *
     * @return true if the bytes were accepted, false otherwise
     */
    public abstract boolean parse(byte[] data);

    public ServiceUuid getServiceUuid() {
        return serviceUuid;
    }

    public void setServiceUuid(ServiceUuid serviceUuid) {
        this.serviceUuid = serviceUuid;
    }
}
