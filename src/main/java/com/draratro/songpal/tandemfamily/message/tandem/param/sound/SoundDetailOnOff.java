/*
 * Converts between OFF and ON and their byte codes 0 and 1. It takes a raw byte or an int whose
 * low 8 bits hold the code.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param.sound;

public enum SoundDetailOnOff {
    OFF((byte) 0),
    ON((byte) 1),
    ;

    private byte value;

    SoundDetailOnOff(byte val) {
        this.value = val;
    }

    /**
     * Only byte 1 decodes to ON; 0 and every unlisted byte, such as 2, give OFF.
     */
    public static SoundDetailOnOff fromValue(final byte target) {
        for (SoundDetailOnOff onOff : values()) {
            if (target == onOff.value) {
                return onOff;
            }
        }
        return OFF;
    }

    /**
     * Masks to the low 8 bits first, so 257 gives ON and 256 gives OFF.
     */
    public static SoundDetailOnOff fromInt(final int target) {
        return fromValue((byte) (target & 0x00FF));
    }

    public byte getValue() {
        return value;
    }

    public int getIntValue() {
        return value & 0x00FF;
    }
}
