/*
 * Maps the one-byte inquired type code in parameter messages to a constant and back.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * Enumeration for inquired type table parameter.
 */
public enum InquiredTypeParam {
    PAIRING_DEVICE_MANAGEMENT((byte) 0x00),
    SOURCE_SWITCH_CONTROL((byte) 0x01),

    OUT_OF_RANGE((byte) 0xFF);

    private final byte code;

    InquiredTypeParam(byte code) {
        this.code = code;
    }

    /**
     * Only 0x00 and 0x01 match a named type; every other byte, 0xFF included, gives OUT_OF_RANGE.
     */
    public static InquiredTypeParam fromCode(byte code) {
        for (InquiredTypeParam value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return OUT_OF_RANGE;
    }

    public byte getCode() {
        return code;
    }
}
