/*
 * Maps the one-byte signing status code to an enum constant and back, decoding any unlisted byte
 * to UNKNOWN.
 */
package com.draratro.songpal.ble.client.param;

public enum SeedsSigningStatusValue {
    NOT_SIGNED_IN((byte) 0x00),
    SIGNING_IN((byte) 0x01),
    SIGNED_IN((byte) 0x02),
    /**
     * (byte) -1 has the same bits as (byte) 0xff, the value the other enums here use for UNKNOWN.
     */
    UNKNOWN((byte) -1);

    private final byte code;

    SeedsSigningStatusValue(byte code) {
        this.code = code;
    }

    public static SeedsSigningStatusValue fromCode(byte code) {
        for (SeedsSigningStatusValue value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return UNKNOWN;
    }

    public byte getCode() {
        return code;
    }
}
