/*
 * Maps a play-mode data type to its byte code, with OUT_OF_RANGE for anything unlisted.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * Playmode data type for Audio Play Change.
 */

public enum CDPlaymodeDataType {
    REPEAT_AND_SHUFFLE((byte) 0x00),
    REPEAT((byte) 0x01),
    SHUFFLE((byte) 0x02),
    OUT_OF_RANGE((byte) 0xFF);

    private final byte code;

    CDPlaymodeDataType(byte code) {
        this.code = code;
    }

    /**
     * Any byte outside 0x00 to 0x02 returns OUT_OF_RANGE, which is also what the real 0xFF decodes
     * to.
     */
    public static CDPlaymodeDataType fromCode(final byte byteCode) {
        for (CDPlaymodeDataType playmode : CDPlaymodeDataType.values()) {
            if (playmode.code == byteCode) {
                return playmode;
            }
        }
        return OUT_OF_RANGE;
    }

    public byte getCode() {
        return code;
    }
}
