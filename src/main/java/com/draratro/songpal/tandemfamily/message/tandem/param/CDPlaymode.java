/*
 * Maps CD play modes to their byte codes and back.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

public enum CDPlaymode {
    DISABLE((byte) 0x00),
    NORMAL((byte) 0x01),
    FOLDER((byte) 0x02),
    REPEAT_ALL((byte) 0x10),
    REPEAT_FOLDER((byte) 0x11),
    REPEAT_TRACK((byte) 0x12),
    SHUFFLE_ALL((byte) 0x20);

    private final byte code;

    CDPlaymode(byte code) {
        this.code = code;
    }

    /**
     * An unlisted byte such as 0x13 falls back to DISABLE, the same result a real 0x00 gives.
     */
    public static CDPlaymode fromCode(final byte byteCode) {
        for (CDPlaymode playmode : CDPlaymode.values()) {
            if (playmode.code == byteCode) {
                return playmode;
            }
        }
        return DISABLE;
    }

    public byte getCode() {
        return code;
    }
}
