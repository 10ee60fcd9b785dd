/*
 * Maps the result byte for disconnection, connection or pairing to a constant. The high nibble
 * picks the operation: 0x0 for disconnection, 0x1 for connection and 0x2 for pairing. The low
 * nibble picks the outcome: 0 for success, 1 for error, 2 for in progress and 3 for busy. So 0x12
 * is CONNECTION_IN_PROGRESS.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * Enumeration for Result of disconnection/connection/pairing
 */
public enum ParingDeviceResultManagement {
    DISCONNECTION_SUCCESS((byte) 0x00),
    DISCONNECTION_ERROR((byte) 0x01),
    DISCONNECTION_IN_PROGRESS((byte) 0x02),
    DISCONNECTION_BUSY((byte) 0x03),
    CONNECTION_SUCCESS((byte) 0x10),
    CONNECTION_ERROR((byte) 0x11),
    CONNECTION_IN_PROGRESS((byte) 0x12),
    CONNECTION_BUSY((byte) 0x13),
    PAIRING_SUCCESS((byte) 0x20),
    PAIRING_ERROR((byte) 0x21),
    PAIRING_IN_PROGRESS((byte) 0x22),
    PAIRING_BUSY((byte) 0x23),

    OUT_OF_RANGE((byte) 0xFF);


    private final byte code;

    ParingDeviceResultManagement(byte code) {
        this.code = code;
    }

    /**
     * Codes outside that grid, such as 0x04 or 0x30, give OUT_OF_RANGE.
     */
    public static ParingDeviceResultManagement fromCode(byte code) {
        for (ParingDeviceResultManagement value : values()) {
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
