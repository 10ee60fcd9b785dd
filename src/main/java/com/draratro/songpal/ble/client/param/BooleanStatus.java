/*
 * Maps a one-byte outcome where 0x00 means SUCCESS and 0x01 means FAIL, so zero is success here;
 * fromByte returns UNKNOWN for any other byte.
 */
package com.draratro.songpal.ble.client.param;

public enum BooleanStatus {

    SUCCESS((byte) 0x00),
    FAIL((byte) 0x01),
    UNKNOWN((byte) 0xFF); // unknown

    private final byte value;

    BooleanStatus(final byte v) {
        this.value = v;
    }

    public static BooleanStatus fromByte(final byte input) {
        for (final BooleanStatus t : values()) {
            if (input == t.value) {
                return t;
            }
        }

        return UNKNOWN;
    }

    public byte getValue() {
        return this.value;
    }
}
