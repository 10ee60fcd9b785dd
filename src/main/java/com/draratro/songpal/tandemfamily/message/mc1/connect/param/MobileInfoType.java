/*
 * Pairs the byte codes for kinds of mobile-side information with enum constants, using
 * OUT_OF_RANGE for any byte other than 0x00 or 0x01.
 */
package com.draratro.songpal.tandemfamily.message.mc1.connect.param;

public enum MobileInfoType {
    /** Clock information */
    CLOCK((byte)0x00),

    /** Display language information */
    DISPLAY_LANGUAGE((byte)0x01),

    OUT_OF_RANGE((byte) 0xff);

    private final byte code;

    MobileInfoType(byte code) {
        this.code = code;
    }

    /**
     * Linear search over values(), so 0x01 yields DISPLAY_LANGUAGE and 0x02 falls through to
     * OUT_OF_RANGE.
     */
    public static final MobileInfoType fromCode(byte code) {
        for (MobileInfoType type: values()) {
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
