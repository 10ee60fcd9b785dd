/*
 * Decodes a one-byte MTU status where 0x01 means the MTU is determined and 0x00 signals ERROR;
 * fromByte returns OUT_OF_RANGE for any other byte.
 */
package com.draratro.songpal.ble.client.param;

public enum MtuStatus {

    ERROR((byte) 0x00),
    // MTU Status value (listed here)
    MTU_IS_DETERMINED((byte) 0x01),
    OUT_OF_RANGE((byte) 0xFF);

    private final byte value;

    MtuStatus(final byte v) {
        this.value = v;
    }

    public static MtuStatus fromByte(final byte input) {
        for (final MtuStatus e : values()) {
            if (e.value == input) {
                return e;
            }
        }

        return OUT_OF_RANGE;
    }

    public byte getValue() {
        return value;
    }
}
