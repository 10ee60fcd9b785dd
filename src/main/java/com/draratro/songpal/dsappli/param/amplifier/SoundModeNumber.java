/*
 * Maps a sound mode byte to a constant. fromValue returns RESERVED both for 0xFF and for any byte
 * no constant holds, such as 0x02 or 0x12.
 */
package com.draratro.songpal.dsappli.param.amplifier;

public enum SoundModeNumber {

    OFF(0x00),

    ON(0x01),

    WOOFER1(0x10),

    WOOFER2(0x11),

    MEGABASS(0x15),

    MEGAXPAND(0x16),

    MEGABASS_MEGAXPAND(0x17),

    RESERVED((byte) 0xFF);

    private final byte value;

    SoundModeNumber(int value) {
        this.value = (byte) value;
    }

    SoundModeNumber(byte value) {
        this.value = value;
    }

    public static SoundModeNumber fromValue(byte value) {
        for (final SoundModeNumber type : values()) {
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
