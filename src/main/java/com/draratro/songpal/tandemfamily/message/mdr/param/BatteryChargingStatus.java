/*
 * Decodes a one-byte charging flag: 0x00 is NOT_CHARGING, 0x01 is CHARGING, and every other byte
 * falls back to OUT_OF_RANGE.
 */
package com.draratro.songpal.tandemfamily.message.mdr.param;

public enum BatteryChargingStatus {
    NOT_CHARGING((byte) 0x00),
    CHARGING((byte) 0x01),
    /**
     * As a signed byte 0xFF is -1, so an incoming 0xFF matches this constant directly.
     */
    OUT_OF_RANGE((byte) 0xFF);

    private final byte value;

    BatteryChargingStatus(byte value) {
        this.value = value;
    }

    public static BatteryChargingStatus fromByte(byte value) {
        for (BatteryChargingStatus type : BatteryChargingStatus.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return OUT_OF_RANGE;
    }
}
