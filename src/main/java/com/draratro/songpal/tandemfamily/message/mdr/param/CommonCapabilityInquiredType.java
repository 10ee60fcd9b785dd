/*
 * Decodes the one-byte capability inquiry type; only 0x00 maps to FIXED_VALUE, and any other byte,
 * including 0xFF, yields OUT_OF_RANGE.
 */
package com.draratro.songpal.tandemfamily.message.mdr.param;

public enum CommonCapabilityInquiredType {
    FIXED_VALUE((byte) 0x00),
    OUT_OF_RANGE((byte) -1);

    private final byte value;

    CommonCapabilityInquiredType(byte value) {
        this.value = value;
    }

    /**
     * The == compares two signed bytes after int promotion, so -1 and an incoming 0xFF match.
     */
    public static CommonCapabilityInquiredType fromByte(byte value) {
        for (CommonCapabilityInquiredType type : CommonCapabilityInquiredType.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return OUT_OF_RANGE;
    }
}
