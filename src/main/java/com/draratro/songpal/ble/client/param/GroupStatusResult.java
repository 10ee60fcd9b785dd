/*
 * Decodes a one-byte group result: 0x00 NONE, 0x01 SUCCESS, 0x02 FAIL. fromByte scans the
 * constants and returns UNKNOWN for any other byte, and getValue returns the raw byte.
 */
package com.draratro.songpal.ble.client.param;

public enum GroupStatusResult {

    NONE((byte) 0x00),
    SUCCESS((byte) 0x01),
    FAIL((byte) 0x02),
    UNKNOWN((byte) 0xFF); // unknown

    private final byte value;

    GroupStatusResult(final byte v) {
        this.value = v;
    }

    public static GroupStatusResult fromByte(final byte input) {
        for (final GroupStatusResult t : values()) {
            if (t.value == input) {
                return t;
            }
        }
        return UNKNOWN;
    }

    public byte getValue() {
        return this.value;
    }
}
