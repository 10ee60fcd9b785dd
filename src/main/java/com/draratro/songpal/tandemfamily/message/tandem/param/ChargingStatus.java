/*
 * Converts charging state to its one-byte code and back.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * ChargingStatus.
 */
public enum ChargingStatus {
    NOT_CHARGING((byte) 0x00),
    CHARGING((byte) 0x01),
    CHARGING_COMPLETE((byte) 0x02);

    private final byte code;

    ChargingStatus(byte code) {
        this.code = code;
    }

    /**
     * Unlisted bytes, for example 0x03, read as NOT_CHARGING, the same as a real 0x00.
     */
    public static ChargingStatus fromCode(final byte byteCode) {
        for (ChargingStatus status : ChargingStatus.values()) {
            if (status.code == byteCode) {
                return status;
            }
        }
        return NOT_CHARGING;
    }

    public byte getCode() {
        return code;
    }
}
