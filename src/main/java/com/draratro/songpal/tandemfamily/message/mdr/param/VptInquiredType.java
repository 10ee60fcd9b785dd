/*
 * Decodes the one-byte VPT inquiry type; only 0x00 and 0x01 are recognised, every other byte gives
 * OUT_OF_RANGE.
 */
package com.draratro.songpal.tandemfamily.message.mdr.param;

public enum VptInquiredType {
    NO_USE((byte) 0x00),
    VPT((byte) 0x01),
    OUT_OF_RANGE((byte) -1);

    private final byte value;

    VptInquiredType(byte value) {
        this.value = value;
    }

    public static VptInquiredType fromByte(byte value) {
        for (VptInquiredType type : VptInquiredType.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return OUT_OF_RANGE;
    }
}
