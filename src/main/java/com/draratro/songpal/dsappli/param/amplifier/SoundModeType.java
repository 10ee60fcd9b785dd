/*
 * Maps a sound mode type byte to a constant. Because RESERVED holds 0x00 and is also the fallback,
 * fromValue cannot tell 0x00 apart from an unlisted byte such as 0x03.
 */
package com.draratro.songpal.dsappli.param.amplifier;

public enum SoundModeType {

    RESERVED(0x00),

    NORMAL(0x01),

    POWER_DRIVE_WOOFER(0x02),

    ;

    private final byte value;

    SoundModeType(int value) {
        this.value = (byte) value;
    }

    SoundModeType(byte value) {
        this.value = value;
    }

    public static SoundModeType fromValue(byte value) {
        for (final SoundModeType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return RESERVED;
    }

    public byte getValue() {
        return value;
    }
}
