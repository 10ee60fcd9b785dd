/*
 * Maps a one-byte key type, 0x00 DEFAULT or 0x01 KEY_TYPE_FOR_PAS_ODM; fromByte searches the
 * constants and returns UNKNOWN for other bytes, while getValue gives the raw byte.
 */
package com.draratro.songpal.ble.client.param;

/**
 * the key type definition
 */
public enum KeyInformationValue {

    DEFAULT((byte) 0x00), KEY_TYPE_FOR_PAS_ODM((byte) 0x01), UNKNOWN((byte) 0xFF);

    private final byte value;

    KeyInformationValue(final byte v) {
        this.value = v;
    }

    public static KeyInformationValue fromByte(final byte input) {
        for (final KeyInformationValue t : values()) {
            if (t.value == input) {
                return t;
            }
        }
        return UNKNOWN;
    }

    public byte getValue() {
        return value;
    }
}
