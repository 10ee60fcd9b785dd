/*
 * Converts a one-byte face type code to a constant, with codes 0x01 to 0x06 naming a side and 0x00
 * meaning PROHIBITED.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * Enumeration for face type.
 */
public enum FaceType {
    PROHIBITED((byte) 0x00),
    TOP((byte) 0x01),
    BOTTOM((byte) 0x02),
    LEFT((byte) 0x03),
    RIGHT((byte) 0x04),
    FRONT((byte) 0x05),
    BACK((byte) 0x06);

    private final byte code;

    FaceType(byte code) {
        this.code = code;
    }

    /**
     * Bytes past 0x06, for example 0x07, come back as PROHIBITED rather than causing a failure.
     */
    public static FaceType fromCode(byte code) {
        for (FaceType value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return PROHIBITED;
    }

    public byte getCode() {
        return code;
    }
}
