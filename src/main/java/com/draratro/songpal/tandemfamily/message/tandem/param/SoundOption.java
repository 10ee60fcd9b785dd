/*
 * Maps the sound option byte to one of two constants: no option data, or EQ band and frequency.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * Enumeration for sound option.
 */
public enum SoundOption {
    NO_OPTION_DATA((byte) 0x00),
    SOUND_EQ_BAND_AND_FREQ((byte) 0x01);

    private final byte code;

    SoundOption(byte code) {
        this.code = code;
    }

    /**
     * Any byte but 0x01 gives NO_OPTION_DATA.
     */
    public static SoundOption fromCode(byte code) {
        for (SoundOption value : values()) {
            if (code == value.code) {
                return value;
            }
        }
        return NO_OPTION_DATA;
    }

    public byte getCode() {
        return code;
    }
}
