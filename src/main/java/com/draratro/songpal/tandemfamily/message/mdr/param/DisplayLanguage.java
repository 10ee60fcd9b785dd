/*
 * Pairs each one-byte display language code with a two-letter ISO 639-1 code where one is given;
 * fromByte decodes the byte by linear scan and returns OUT_OF_RANGE when nothing matches.
 */
package com.draratro.songpal.tandemfamily.message.mdr.param;

public enum DisplayLanguage {
    /**
     * This, both Chinese variants, Brazilian Portuguese and OUT_OF_RANGE carry a null code, so
     * readers of languageCode must handle null.
     */
    UNDEFINED_LANGUAGE((byte)0x00, null),
    ENGLISH((byte)0x01, "en"),
    FRENCH((byte)0x02, "fr"),
    GERMAN((byte)0x03, "de"),
    SPANISH((byte)0x04, "es"),
    ITALIAN((byte)0x05, "it"),
    PORTUGUESE((byte)0x06, "pt"),
    DUTCH((byte)0x07, "nl"),
    SWEDISH((byte)0x08, "sv"),
    FINNISH((byte)0x09, "fi"),
    RUSSIAN((byte)0x0A, "ru"),
    JAPANESE((byte)0x0B, "ja"),
    SIMPLIFIED_CHINESE((byte)0x0C, null),
    BRAZILIAN_PORTUGUESE((byte)0x0D, null),
    TRADITIONAL_CHINESE((byte)0x0E, null),
    KOREAN((byte)0x0F, "ko"),
    TURKISH((byte)0x10, "tr"),
    /**
     * Shares 0x00 with UNDEFINED_LANGUAGE, which wins in fromByte; e.g. 0x11 lands here.
     */
    OUT_OF_RANGE((byte)0x00, null);

    private final byte value;
    private final String languageCode;

    DisplayLanguage(byte value, String languageCode) {
        this.value = value;
        this.languageCode = languageCode;
    }

    public static DisplayLanguage fromByte(byte value) {
        for (DisplayLanguage type : DisplayLanguage.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return OUT_OF_RANGE;
    }
}
