/*
 * Decodes the one-byte noise cancelling inquiry type, telling plain noise cancelling (0x01) from
 * the combined ambient sound mode (0x02).
 */
package com.draratro.songpal.tandemfamily.message.mdr.param;

public enum NcAsmInquiredType {
    NO_USE((byte)0x00),
    NOISE_CANCELLING((byte)0x01),
    NOISE_CANCELLING_AND_AMBIENT_SOUND_MODE((byte)0x02),
    OUT_OF_RANGE((byte)-1);

    private final byte value;

    NcAsmInquiredType(byte value) {
        this.value = value;
    }

    /**
     * Scans in declaration order; 0x03 and 0xFF both end at OUT_OF_RANGE.
     */
    public static NcAsmInquiredType fromByte(byte value) {
        for (NcAsmInquiredType type : NcAsmInquiredType.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return OUT_OF_RANGE;
    }
}
