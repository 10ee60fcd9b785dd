/*
 * Tells whether a name is carried as a string or as a string ID, mapping the type byte to a
 * constant and back.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * Enumerations for name information type.
 */
public enum NameType {
    NAME_STRING((byte) 0x00),
    STRING_ID((byte) 0x01);

    private final byte code;

    NameType(byte code) {
        this.code = code;
    }

    /**
     * Unknown bytes default to NAME_STRING.
     */
    public static NameType fromCode(byte code) {
        for (NameType value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return NAME_STRING;
    }

    public byte getCode() {
        return code;
    }
}
