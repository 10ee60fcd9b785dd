/*
 * Translates the one-byte display language code used in messages to a constant, with getCode
 * giving the byte back for sending.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

/**
 * Enumeration for display language.
 */
public enum DisplayLang {
    UNDEFINED((byte) 0x00),
    ENGLISH((byte) 0x01),
    FRENCH((byte) 0x02),
    GERMAN((byte) 0x03),
    SPANISH((byte) 0x04),
    ITALIAN((byte) 0x05),
    PORTUGUESE((byte) 0x06),
    DUTCH((byte) 0x07),
    SWEDISH((byte) 0x08),
    FINNISH((byte) 0x09),
    RUSSIAN((byte) 0x0A),
    JAPANESE((byte) 0x0B),
    SIMPLIFIED_CHINESE((byte) 0x0C),
    BRAZILIAN_PORTUGUESE((byte) 0x0D),
    TRADITIONAL_CHINESE((byte) 0x0E),
    KOREAN((byte) 0x0F),
    TURKISH((byte) 0x10);


    private final byte code;

    DisplayLang(byte code) {
        this.code = code;
    }

    /**
     * Codes above 0x10, like 0x11, fall back to UNDEFINED, the same constant that code 0x00 names,
     * so unknown and undefined look alike to callers.
     */
    public static DisplayLang fromCode(byte code) {
        for (DisplayLang displayLang : values()) {
            if (displayLang.code == code) {
                return displayLang;
            }
        }
        return UNDEFINED;
    }

    public byte getCode() {
        return code;
    }
}
