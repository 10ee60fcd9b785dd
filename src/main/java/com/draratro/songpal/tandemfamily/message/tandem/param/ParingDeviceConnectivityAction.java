/*
 * Maps the connect/disconnect action byte for paired devices to a constant, with OUT_OF_RANGE for
 * anything else.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * Enumeration for Paring device connectivity action
 */
public enum ParingDeviceConnectivityAction {
    DISCONNECT((byte) 0x00),

    CONNECT((byte) 0x01),

    OUT_OF_RANGE((byte) 0xFF);


    private final byte code;

    ParingDeviceConnectivityAction(byte code) {
        this.code = code;
    }

    /**
     * Bytes other than 0x00 and 0x01, for example 0x02, return OUT_OF_RANGE instead of causing a
     * failure.
     */
    public static ParingDeviceConnectivityAction fromCode(byte code) {
        for (ParingDeviceConnectivityAction value : values()) {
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
