/*
 * Maps a one-byte EQ preset code to a named preset, reserved slot 0x08–0x0F, custom or user
 * setting from 0xA0, or UNSPECIFIED at 0xFF; fromByte scans in declaration order.
 */
package com.draratro.songpal.tandemfamily.message.mdr.param;

public enum EqPresetId {
    OFF((byte)0x00),
    ROCK((byte)0x01),
    POP((byte)0x02),
    JAZZ((byte)0x03),
    DANCE((byte)0x04),
    EDM((byte)0x05),
    R_AND_B_HIP_HOP((byte)0x06),
    ACOUSTIC((byte)0x07),
    RESERVED_FOR_FUTURE_NO8((byte)0x08),
    RESERVED_FOR_FUTURE_NO9((byte)0x09),
    RESERVED_FOR_FUTURE_NO10((byte)0x0a),
    RESERVED_FOR_FUTURE_NO11((byte)0x0b),
    RESERVED_FOR_FUTURE_NO12((byte)0x0c),
    RESERVED_FOR_FUTURE_NO13((byte)0x0d),
    RESERVED_FOR_FUTURE_NO14((byte)0x0e),
    RESERVED_FOR_FUTURE_NO15((byte)0x0f),
    CUSTOM((byte)0xa0),
    USER_SETTING1((byte)0xa1),
    USER_SETTING2((byte)0xa2),
    USER_SETTING3((byte)0xa3),
    USER_SETTING4((byte)0xa4),
    USER_SETTING5((byte)0xa5),
    UNSPECIFIED((byte) 0xFF),
    /**
     * Shares 0x00 with OFF, so fromByte(0x00) returns OFF; a byte such as 0x10 lands here.
     */
    OUT_OF_RANGE((byte)0x00);

    private final byte value;

    EqPresetId(byte value) {
        this.value = value;
    }

    public static EqPresetId fromByte(byte value) {
        for (EqPresetId type : EqPresetId.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return OUT_OF_RANGE;
    }

    /**
     * Returns the raw signed byte, so codes from 0xA0 up come out negative, e.g. CUSTOM gives -96.
     */
    public byte getValue() {
        return this.value;
    }
}
