/*
 * Decodes an availability byte, where 0x00 means available and 0x01 not available, and returns
 * OUT_OF_RANGE for any other value; getCode encodes a constant back.
 */
package com.draratro.songpal.tandemfamily.message.mc1.crosscategory;

public enum Availability {
    /** Available */
    AVAILABLE((byte)0x00),

    /** Not available */
    NOT_AVAILABLE((byte)0x01),

    OUT_OF_RANGE((byte) 0xff);

    private final byte code;

    Availability(byte code) {
        this.code = code;
    }

    /**
     * For example, 0x05 matches neither real code and returns OUT_OF_RANGE.
     */
    public static Availability fromCode(byte code) {
        for (Availability type: values()) {
            if (type.code == code) {
                return type;
            }
        }
        return OUT_OF_RANGE;
    }

    public byte getCode() {
        return code;
    }
}
