/*
 * Maps the setup connect request byte, 0x00 to 0x02, to a constant, with OUT_OF_RANGE for anything
 * else.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * Enumeration for Setup connect request type.
 */
public enum SetupConnectRequestType {
    IAP((byte) 0x00),
    SETTING_START((byte) 0x01),
    SETTING_END((byte) 0x02),

    OUT_OF_RANGE((byte) 0xFF);


    private final byte code;

    SetupConnectRequestType(byte code) {
        this.code = code;
    }

    /**
     * A byte such as 0x03 returns OUT_OF_RANGE; the lookup never throws.
     */
    public static SetupConnectRequestType fromCode(byte code) {
        for (SetupConnectRequestType value : values()) {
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
