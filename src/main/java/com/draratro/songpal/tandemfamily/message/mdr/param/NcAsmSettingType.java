/*
 * Decodes the noise cancelling/ambient setting type byte, adding DUAL_SINGLE_OFF (0x02) to the
 * on/off and level choices.
 */
package com.draratro.songpal.tandemfamily.message.mdr.param;

public enum NcAsmSettingType {
    ON_OFF((byte) 0x00),
    LEVEL_ADJUSTMENT((byte) 0x01),
    DUAL_SINGLE_OFF((byte) 0x02),
    /**
     * Shares 0x00 with ON_OFF, which fromByte returns first.
     */
    OUT_OF_RANGE((byte) 0x00);

    private final byte value;

    NcAsmSettingType(byte value) {
        this.value = value;
    }

    public static NcAsmSettingType fromByte(byte value) {
        for (NcAsmSettingType type : NcAsmSettingType.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return OUT_OF_RANGE;
    }
}
