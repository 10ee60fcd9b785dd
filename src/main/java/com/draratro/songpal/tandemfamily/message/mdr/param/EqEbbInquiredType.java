/*
 * Decodes the one-byte EQ/EBB inquiry type: 0x00 NO_USE, 0x01 PRESET_EQ, 0x02 EBB, anything else
 * OUT_OF_RANGE, including 0xFF, which is its own byte.
 */
package com.draratro.songpal.tandemfamily.message.mdr.param;

public enum EqEbbInquiredType {
    NO_USE((byte) 0x00),
    PRESET_EQ((byte) 0x01),
    EBB((byte) 0x02),
    OUT_OF_RANGE((byte) -1);

    private final byte value;

    EqEbbInquiredType(byte value) {
        this.value = value;
    }

    public static EqEbbInquiredType fromByte(byte value) {
        for (EqEbbInquiredType type : EqEbbInquiredType.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return OUT_OF_RANGE;
    }
}
