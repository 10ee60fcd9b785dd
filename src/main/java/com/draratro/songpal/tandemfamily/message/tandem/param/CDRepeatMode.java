/*
 * Maps CD repeat modes to their consecutive byte codes 0x00 to 0x05 and back.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

public enum CDRepeatMode {
    DISABLE((byte) 0x00),
    REPEAT_OFF((byte) 0x01),
    REPEAT_ON((byte) 0x02),
    REPEAT_TRACK((byte) 0x03),
    REPEAT_FOLDER((byte) 0x04),
    REPEAT_ALL((byte) 0x05);

    private final byte code;

    CDRepeatMode(byte code) {
        this.code = code;
    }

    /**
     * A byte outside 0x00 to 0x05, such as 0x06, returns DISABLE, so it cannot be told apart from
     * a real 0x00.
     */
    public static CDRepeatMode fromCode(final byte byteCode) {
        for (CDRepeatMode playmode : CDRepeatMode.values()) {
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
