/*
 * Decodes the one-byte noise cancelling setting type: 0x00 ON_OFF, 0x01 LEVEL_ADJUSTMENT.
 */
package com.draratro.songpal.tandemfamily.message.mdr.param;

public enum NcSettingType {
    ON_OFF((byte) 0x00),
    LEVEL_ADJUSTMENT((byte) 0x01),
    /**
     * Same 0x00 as ON_OFF, which fromByte returns, so this appears only for unmatched bytes.
     */
    OUT_OF_RANGE((byte) 0x00);

    private final byte value;

    NcSettingType(byte code) {
        this.value = code;
    }

    public static NcSettingType fromByte(byte value) {
        for (NcSettingType type : NcSettingType.values()) {
            if (type.value == value) {
                return type;
            }

        }
        return OUT_OF_RANGE;
    }
}
