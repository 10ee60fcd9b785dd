/*
 * Converts the screen state byte (off, background or foreground) to a constant and back.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * Enumeration for screen status.
 */
public enum ScreenStatus {
    OFF((byte) 0x00),
    BACKGROUND((byte) 0x01),
    FOREGROUND((byte) 0x02);

    private final byte code;

    ScreenStatus(byte code) {
        this.code = code;
    }

    /**
     * Any byte above 0x02, like 0x03, is read as OFF.
     */
    public static ScreenStatus fromCode(byte code) {
        for (ScreenStatus value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return OFF;
    }

    public byte getCode() {
        return code;
    }
}
