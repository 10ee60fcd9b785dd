/*
 * Maps a one-byte ACS enable status to ERROR, DISABLE or ENABLE; fromByte scans the constants in
 * order and returns OUT_OF_RANGE for any other byte, such as 0x03.
 */
package com.draratro.songpal.ble.client.param;

public enum AcsEnable {

    ERROR((byte) 0x00),
    DISABLE((byte) 0x01),
    ENABLE((byte) 0x02),
    OUT_OF_RANGE((byte) 0xFF);

    private final byte value;

    AcsEnable(final byte v) {
        this.value = v;
    }

    public static AcsEnable fromByte(final byte input) {
        for (final AcsEnable e : values()) {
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
