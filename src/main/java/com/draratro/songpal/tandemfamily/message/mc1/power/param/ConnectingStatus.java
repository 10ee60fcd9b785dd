/*
 * Maps the one-byte connection state to an enum constant, and back through getCode, the same way
 * ChargingStatus does.
 */
package com.draratro.songpal.tandemfamily.message.mc1.power.param;

public enum ConnectingStatus {
    NOT_CONNECTING((byte)0x00),
    CONNECTING((byte)0x01),
    UNKNOWN((byte)0xFF);

    /**
     * A linear scan in which any byte other than 0x00 or 0x01 gives UNKNOWN, so the result is
     * never null.
     */
    public static ConnectingStatus fromCode(final byte code) {
        for(ConnectingStatus value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return UNKNOWN;
    }

    private final byte code;

    ConnectingStatus(final byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
