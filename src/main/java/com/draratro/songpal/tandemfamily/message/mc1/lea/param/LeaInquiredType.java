/*
 * Maps the single-byte inquired type codes of the LEA function to enum constants, with a fallback
 * for bytes that match none.
 */
package com.draratro.songpal.tandemfamily.message.mc1.lea.param;

/**
 * Inquired Type for LEA Function
 */
public enum LeaInquiredType {
    SINGLE_STREAM((byte) 0x00),
    MULTI_STREAM((byte) 0x01),
    UNKNOWN((byte) 0xFF),
    ;

    private final byte value;

    LeaInquiredType(byte value) {
        this.value = value;
    }

    /**
     * Scans every constant in declaration order; a byte with no matching constant yields UNKNOWN,
     * so callers never get null.
     */
    public static LeaInquiredType fromValue(byte value) {
        for (LeaInquiredType type : LeaInquiredType.values()){
            if (type.value == value) {
                return type;
            }
        }
        return LeaInquiredType.UNKNOWN;
    }

    public byte getValue() {
        return value;
    }

}
