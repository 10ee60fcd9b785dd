/*
 * Decodes the noise cancelling/ambient sound effect byte, where 0x10 and 0x11 report an adjustment
 * in progress or completed.
 */
package com.draratro.songpal.tandemfamily.message.mdr.param;

public enum NcAsmEffect {
    OFF((byte) 0x00),
    ON((byte) 0x01),
    ADJUSTMENT_IN_PROGRESS((byte) 0x10),
    ADJUSTMENT_COMPLETION((byte) 0x11),
    /**
     * -1 equals 0xFF as a byte, so 0xFF decodes to this directly, as does any other unmatched
     * byte.
     */
    OUT_OF_RANGE((byte) -1);

    private final byte value;

    NcAsmEffect(byte value) {
        this.value = value;
    }

    public static NcAsmEffect fromByte(byte value) {
        for (NcAsmEffect type : NcAsmEffect.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return OUT_OF_RANGE;
    }
}
