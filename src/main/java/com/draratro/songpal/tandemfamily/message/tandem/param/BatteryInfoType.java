/*
 * Maps whether battery info is single or group to a byte code, with UNKNOWN for anything else.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * Tandem Battery Status Info Type.
 */
public enum BatteryInfoType {
    SINGLE((byte) 0x00),
    GROUP((byte) 0x01),
    UNKNOWN((byte) 0xFF);

    private final byte code;

    BatteryInfoType(byte code) {
        this.code = code;
    }

    /**
     * 0xFF is both the real UNKNOWN code and the result for any unlisted byte, such as 0x02, so
     * UNKNOWN covers both cases.
     */
    public static BatteryInfoType fromCode(final byte byteCode) {
        for (BatteryInfoType infoType : BatteryInfoType.values()) {
            if (infoType.code == byteCode) {
                return infoType;
            }
        }
        return UNKNOWN;
    }

    public byte getCode() {
        return code;
    }
}
