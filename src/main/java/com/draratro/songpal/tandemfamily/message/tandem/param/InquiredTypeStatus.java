/*
 * Maps the one-byte inquired type code in status messages to a constant; unlike the parameter
 * variant it knows only pairing device management.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * Enumeration for inquired type table status.
 */
public enum InquiredTypeStatus {
    PAIRING_DEVICE_MANAGEMENT((byte) 0x00),

    OUT_OF_RANGE((byte) 0xFF);

    private final byte code;

    InquiredTypeStatus(byte code) {
        this.code = code;
    }

    /**
     * Any byte but 0x00 returns OUT_OF_RANGE.
     */
    public static InquiredTypeStatus fromCode(byte code) {
        for (InquiredTypeStatus value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return OUT_OF_RANGE;
    }

    public byte getCode() {
        return code;
    }
}
