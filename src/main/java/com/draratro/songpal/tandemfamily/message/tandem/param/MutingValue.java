/*
 * Converts the muting on/off byte to a constant for notifications and commands.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * Enumeration for muting value notification / command.
 */
public enum MutingValue {
    OFF((byte) 0x00),
    ON((byte) 0x01);

    private final byte code;

    MutingValue(byte code) {
        this.code = code;
    }

    /**
     * Only 0x01 means ON; every other byte, such as 0x02, gives OFF.
     */
    public static MutingValue fromCode(byte code) {
        for (MutingValue value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return OFF;
    }

    public byte getCode() {
        return code;
    }
}
