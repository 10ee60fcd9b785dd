/*
 * Maps the setup password security byte to a constant. The high nibble picks the scheme: 0x1 for
 * WEP, 0x2 for WPA and 0x3 for WPA2. For WPA and WPA2, the low nibble picks AES with 0 or TKIP
 * with 1.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * Enumeration for Setup Password Security Type
 */
public enum SetupPasswordSecurityType {
    NON_SECURITY((byte) 0x00),

    WEP((byte) 0x10),
    WPA_AES((byte) 0x20),
    WPA_TKIP((byte) 0x21),
    WPA2_AES((byte) 0x30),
    WPA2_TKIP((byte) 0x31),

    OUT_OF_RANGE((byte) 0xFF);


    private final byte code;

    SetupPasswordSecurityType(byte code) {
        this.code = code;
    }

    /**
     * Unlisted bytes, such as 0x11 or 0x22, return OUT_OF_RANGE.
     */
    public static SetupPasswordSecurityType fromCode(byte code) {
        for (SetupPasswordSecurityType value : values()) {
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
