/*
 * Maps a one-byte optional speaker position code to an enum constant and back, with fromCode
 * returning OUT_OF_RANGE for any byte not listed.
 */
package com.draratro.songpal.ble.client.param;

public enum SupportedOptionalSpeaker {
    REAR_LEFT((byte) 0x00),
    REAR_RIGHT((byte) 0x01),
    SUBWOOFER((byte) 0x02),
    NEARFIELD_GUIDANCE_LEFT((byte) 0x03),
    NEARFIELD_GUIDANCE_RIGHT((byte) 0x04),
    OUT_OF_RANGE((byte) 0xff),;

    private final byte code;

    SupportedOptionalSpeaker(byte code) {
        this.code = code;
    }

    /**
     * Compares signed bytes, so 0x03 yields NEARFIELD_GUIDANCE_LEFT, while 0x07 or 0x80 match
     * nothing and fall through to OUT_OF_RANGE.
     */
    public static SupportedOptionalSpeaker fromCode(byte code) {
        for (SupportedOptionalSpeaker value : values()) {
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
