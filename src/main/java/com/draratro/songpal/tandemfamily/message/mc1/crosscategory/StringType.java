/*
 * Tells whether a string field is an enumerated value (0x00) or raw text (0x01), with OUT_OF_RANGE
 * for other bytes; getCode writes the same byte back.
 */
package com.draratro.songpal.tandemfamily.message.mc1.crosscategory;

/**
 * Defines type of string.
 */
public enum StringType {
    /** Enumerated (predefined) string */
    ENUM_STRING((byte)0x00),

    /** Raw string */
    RAW_STRING((byte)0x01),

    OUT_OF_RANGE((byte) 0xff);

    private final byte code;

    StringType(byte code) {
        this.code = code;
    }

    /**
     * Searches in declaration order and returns the first constant whose code equals the byte;
     * each code here is unique.
     */
    public static StringType fromCode(byte code) {
        for (StringType type : StringType.values()) {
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
