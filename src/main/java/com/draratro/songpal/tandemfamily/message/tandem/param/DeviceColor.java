/*
 * Maps each one-byte color code to a color and back. fromCode searches linearly and falls back to
 * DEFAULT for any unmatched code, so code 0x00 and unknown codes give the same result.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * device color.
 */
public enum DeviceColor {
    DEFAULT     ((byte) 0x00),
    BLACK       ((byte) 0x01),
    WHITE       ((byte) 0x02),
    SILVER      ((byte) 0x03),
    RED         ((byte) 0x04),
    BLUE        ((byte) 0x05),
    PINK        ((byte) 0x06),
    YELLOW      ((byte) 0x07),
    GREEN       ((byte) 0x08);

    private final byte code;

    DeviceColor(byte code) {
        this.code = code;
    }

    public static DeviceColor fromCode(byte code) {
        for (DeviceColor color : DeviceColor.values()) {
            if (color.getCode() == code) {
                return color;
            }
        }
        return DEFAULT;
    }

    public byte getCode() {
        return code;
    }
}
