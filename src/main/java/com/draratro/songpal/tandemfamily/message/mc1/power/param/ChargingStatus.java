/*
 * Maps the one-byte charging state in a power message to an enum constant, and back again through
 * getCode.
 */
package com.draratro.songpal.tandemfamily.message.mc1.power.param;

public enum ChargingStatus {
    NOT_CHARGING((byte)0x00),
    CHARGING((byte)0x01),
    CHARGING_COMPLETE((byte)0x02),
    UNKNOWN((byte)0xFF);


    /**
     * Scans the constants in order and never returns null: 0xFF and any byte not listed both give
     * UNKNOWN.
     */
    public static ChargingStatus fromCode(final byte code) {
        for(ChargingStatus value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return UNKNOWN;
    }

    private final byte code;

    ChargingStatus(final byte code) {
        this.code = code;
    }


    public byte getCode() {
        return code;
    }
}
