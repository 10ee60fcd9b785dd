/*
 * Translates a display-language byte into a language constant and back. Codes 0x00 through 0x10
 * are contiguous, and there is no separate out-of-range constant, so UNDEFINED also serves as the
 * fallback.
 */
package com.draratro.songpal.tandemfamily.message.mc1.connect.param;

public enum DisplayLang {
    /** Language unknown */
    UNDEFINED((byte)0x00),
    /** English */
    ENGLISH((byte)0x01),
    /** French */
    FRENCH((byte)0x02),
    /** German */
    GERMAN((byte)0x03),
    /** Spanish */
    SPANISH((byte)0x04),
    /** Italian */
    ITALIAN((byte)0x05),
    /** Portuguese */
    PORTUGUESE((byte)0x06),
    /** Dutch */
    DUTCH((byte)0x07),
    /** Swedish */
    SWEDISH((byte)0x08),
    /** Finnish */
    FINNISH((byte)0x09),
    /** Russian */
    RUSSIAN((byte)0x0A),
    /** Japanese */
    JAPANESE((byte)0x0B),
    /** Chinese (Hans) */
    SIMPLIFIED_CHINESE((byte)0x0C),
    /** Portuguese (Brazil) */
    BRAZILIAN_PORTUGUESE((byte)0x0D),
    /** Chinese (Hant) */
    TRADITIONAL_CHINESE((byte)0x0E),
    /** Korean */
    KOREAN((byte)0x0F),
    /** Turkish */
    TURKISH((byte)0x10);

    private final byte code;

    DisplayLang(byte code) {
        this.code = code;
    }

    /**
     * Compares the raw signed byte with each constant's code in declaration order. Any unmatched
     * byte, such as 0x11 or 0xff, returns UNDEFINED, so the result cannot be told apart from a
     * genuine 0x00 code.
     */
    public static DisplayLang fromCode(byte code) {
        DisplayLang[] types = DisplayLang.values();
        for (DisplayLang type : types) {
            if (type.code == code) {
                return type;
            }
        }
        return UNDEFINED;
    }

    public byte getCode() {
        return code;
    }
}
