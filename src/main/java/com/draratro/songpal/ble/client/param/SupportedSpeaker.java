/*
 * Maps a one-byte main speaker position code to an enum constant and back, with unlisted bytes
 * decoding to OUT_OF_RANGE.
 */
package com.draratro.songpal.ble.client.param;

public enum SupportedSpeaker {
    FRONT_LEFT((byte) 0x00),
    FRONT_RIGHT((byte) 0x01),
    /**
     * REAR_LEFT is 0x00 in SupportedOptionalSpeaker, so a code only has meaning in the enum it was
     * read for.
     */
    REAR_LEFT((byte) 0x02),
    REAR_RIGHT((byte) 0x03),
    OUT_OF_RANGE((byte) 0xff),;

    private final byte code;

    SupportedSpeaker(byte code) {
        this.code = code;
    }

    public static SupportedSpeaker fromCode(byte code) {
        for (SupportedSpeaker value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return OUT_OF_RANGE;
    }

    public byte getCode() {
        return code;
    }
}
