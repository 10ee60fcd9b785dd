/*
 * Maps the one-byte code for which screen is shown, such as top, menu, sound or setup, to a
 * constant and back.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * Enumeration for screen detail status.
 */
public enum ScreenDetailStatus {
    BT_CONNECTION((byte) 0x00),
    TOP((byte) 0x01),
    MENU((byte) 0x02),
    SOUND((byte) 0x03),
    SETUP((byte) 0x04);

    private final byte code;

    ScreenDetailStatus(byte code) {
        this.code = code;
    }

    /**
     * Codes above 0x04 fall back to BT_CONNECTION, the same result as 0x00.
     */
    public static ScreenDetailStatus fromCode(byte code) {
        for (ScreenDetailStatus value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return BT_CONNECTION;
    }

    public byte getCode() {
        return code;
    }
}
