/*
 * Maps CD shuffle modes to their consecutive byte codes 0x00 to 0x04 and back.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

public enum CDShuffleMode {
    DISABLE((byte) 0x00),
    SHUFFLE_OFF((byte) 0x01),
    SHUFFLE_ON((byte) 0x02),
    SHUFFLE_FOLDER((byte) 0x03),
    SHUFFLE_ALL((byte) 0x04);

    private final byte code;

    CDShuffleMode(byte code) {
        this.code = code;
    }

    /**
     * A byte outside 0x00 to 0x04, for example 0x05, falls back to DISABLE, the same as a real
     * 0x00.
     */
    public static CDShuffleMode fromCode(final byte byteCode) {
        for (CDShuffleMode playmode : CDShuffleMode.values()) {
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
