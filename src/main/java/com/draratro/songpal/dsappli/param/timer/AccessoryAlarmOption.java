/*
 * Maps single-byte codes to named option constants; fromValue compares each constant's code in
 * declaration order and falls back to UNKNOWN when none is equal.
 */
package com.draratro.songpal.dsappli.param.timer;

public enum AccessoryAlarmOption {
    ON_OFF((byte) 0x01),
    REPEAT((byte) 0x02),
    SOUND_SOURCE((byte) 0x03),
    VOLUME((byte) 0x04),
    VOLUME_INDICATION((byte) 0x05),
    UNKNOWN((byte) -1);

    /**
     * For example 0x06 matches no code and gives UNKNOWN.
     */
    public static AccessoryAlarmOption fromValue(byte value) {
        for (AccessoryAlarmOption option : AccessoryAlarmOption.values()) {
            if (option.getCode() == value) {
                return option;
            }
        }
        return UNKNOWN;
    }

    private final byte code;

    AccessoryAlarmOption(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
