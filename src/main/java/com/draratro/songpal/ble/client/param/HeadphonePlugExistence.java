/*
 * Decodes whether a headphone plug is present: 0x01 NOT_EXISTED, 0x02 EXISTED, 0x00 ERROR.
 * fromByte compares the input with each constant's byte in declaration order and returns
 * OUT_OF_RANGE when none matches.
 */
package com.draratro.songpal.ble.client.param;

/** Headphone Plug Existence Status */
public enum HeadphonePlugExistence {

    ERROR((byte) 0x00),
    // Headphone Plug Existence Status value (listed here)
    NOT_EXISTED((byte) 0x01),
    EXISTED((byte) 0x02),
    OUT_OF_RANGE((byte) 0xFF);

    private final byte value;

    HeadphonePlugExistence(final byte v) {
        this.value = v;
    }

    public static HeadphonePlugExistence fromByte(final byte input) {
        for (final HeadphonePlugExistence e : values()) {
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
