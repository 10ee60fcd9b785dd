/*
 * Decodes the reply byte of a set operation: 0x00 is ACCEPTED, 0x01 is NOT_ACCEPTED, and any other
 * byte is OUT_OF_RANGE.
 */
package com.draratro.songpal.tandemfamily.message.mc1.crosscategory;

/**
 * Defines results of a set operation
 */
public enum SetResult {
    /** Accepted */
    ACCEPTED((byte)0x00),

    /** Not accepted */
    NOT_ACCEPTED((byte)0x01),

    OUT_OF_RANGE((byte) 0xff);

    private final byte code;

    SetResult(byte code) {
        this.code = code;
    }

    /**
     * Any byte other than 0x00 or 0x01 yields OUT_OF_RANGE, so a test for ACCEPTED alone is also
     * false for such a byte.
     */
    public static SetResult fromCode(byte code) {
        for (SetResult type : SetResult.values()) {
            if (code == type.code) {
                return type;
            }
        }
        return OUT_OF_RANGE;
    }

    public byte getCode() {
        return code;
    }
}
