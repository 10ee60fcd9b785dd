/*
 * Decodes a one-byte ambient sound setting code into a constant, returning OUT_OF_RANGE for any
 * byte that matches nothing.
 */
package com.draratro.songpal.tandemfamily.message.mdr.param;

public enum AsmSettingType {
    ON_OFF((byte) 0x00),
    LEVEL_ADJUSTMENT((byte) 0x01),
    /**
     * Shares 0x00 with ON_OFF, which is declared first, so fromByte(0x00) yields ON_OFF.
     */
    OUT_OF_RANGE((byte) 0x00);

    private final byte value;

    AsmSettingType(byte value) {
        this.value = value;
    }

    public static AsmSettingType fromByte(byte value) {
        for (AsmSettingType type : AsmSettingType.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return OUT_OF_RANGE;
    }
}
