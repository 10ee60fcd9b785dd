/*
 * Maps single-byte codes 0x01 to 0x04 to named option constants by exact comparison in fromValue;
 * any other byte, including -1 itself, yields UNKNOWN.
 */
package com.draratro.songpal.dsappli.param.timer;

public enum AccessoryClockOption {
    AUTO_DST((byte) 0x01),
    DATE_DISPLAY_FORMAT((byte) 0x02),
    TIME_ZONE((byte) 0x03),
    TIME_ZONE_TABLE((byte) 0x04),
    UNKNOWN((byte) -1);

    /**
     * Codes are distinct, so at most one constant can match.
     */
    public static AccessoryClockOption fromValue(byte value) {
        for (AccessoryClockOption option : AccessoryClockOption.values()) {
            if (option.getCode() == value) {
                return option;
            }
        }
        return UNKNOWN;
    }

    private final byte code;

    AccessoryClockOption(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
