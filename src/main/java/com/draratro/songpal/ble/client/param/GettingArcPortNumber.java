/*
 * Decodes whether getting the ARC port number is supported: 0x01 NOT_SUPPORTED, 0x02 SUPPORTED,
 * 0x00 ERROR. fromByte scans the constants and yields OUT_OF_RANGE for an unmatched byte.
 */
package com.draratro.songpal.ble.client.param;

public enum GettingArcPortNumber {

    ERROR((byte) 0x00),
    // Getting ARC Port Number value
    NOT_SUPPORTED((byte) 0x01),
    SUPPORTED((byte) 0x02),
    OUT_OF_RANGE((byte) 0xFF);

    private final byte value;

    GettingArcPortNumber(final byte v) {
        this.value = v;
    }

    public static GettingArcPortNumber fromByte(final byte input) {
        for (final GettingArcPortNumber e : values()) {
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
