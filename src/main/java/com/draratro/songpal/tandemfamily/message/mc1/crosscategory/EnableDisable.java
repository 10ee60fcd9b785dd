/*
 * Maps an on/off byte to a constant. ENABLE is 0x00 and DISABLE is 0x01, so zero means enabled,
 * and every other byte decodes to OUT_OF_RANGE.
 */
package com.draratro.songpal.tandemfamily.message.mc1.crosscategory;

public enum EnableDisable {

    ENABLE((byte) 0x00),

    DISABLE((byte) 0x01),

    OUT_OF_RANGE((byte) 0xff);

    private final byte code;

    EnableDisable(byte code) {
        this.code = code;
    }

    public static EnableDisable fromCode(byte code) {
        for (EnableDisable type : values()) {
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
