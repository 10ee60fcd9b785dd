/*
 * Picks the supported Language for a Java Locale and exposes the language code to send.
 */
package com.draratro.songpal.app.protocol.scalar.data;

import java.util.Locale;

public enum Language {
    ENGLISH("en"),
    FRENCH("fr"),
    GERMAN("de"),
    SPANISH("es"),
    ITALIAN("it"),
    PORTUGUESE("pt"),
    DUTCH("nl"),
    SWEDISH("sv"),
    FINNISH("fi"),
    RUSSIAN("ru"),
    JAPANESE("ja"),
    SIMPLIFIED_CHINESE("zh-CN"),
    BRAZILIAN_PORTUGUESE("pt-BR"),
    TRADITIONAL_CHINESE("zh-TW"),
    KOREAN("ko"),
    TURKISH("tr");

    private static final String SCRIPT_HANS = "Hans";
    private static final String CHINESE_LOCALE_PREFIX = "zh_";

    private final String code;
    Language(String code) {
        this.code = code;
    }

    /**
     * Null gives ENGLISH. Any "zh_..." locale string ending in the Hans script gives
     * SIMPLIFIED_CHINESE. Otherwise the underscores become hyphens and the code tries an exact
     * code match, then a prefix match in declaration order, then falls back to ENGLISH. For
     * example, "pt_PT" becomes "pt-PT", which has no exact match, so the prefix pass returns
     * PORTUGUESE before reaching "pt-BR". "zh_HK" matches neither pass and gives ENGLISH.
     */
    public static Language fromLocale(Locale locale) {

        if (locale == null) {
            return ENGLISH;
        }

        String localeStr = locale.toString();
        if (localeStr.startsWith(CHINESE_LOCALE_PREFIX) && localeStr.endsWith(SCRIPT_HANS)) {
            // "zh_???_Hans"
            return SIMPLIFIED_CHINESE;
        }

        String formattedStr = localeStr.replace('_', '-');
        for (Language l : values()) {
            if (l.getCode().equals(formattedStr)) {
                return l;
            }
        }
        for (Language l : values()) {
            if (formattedStr.startsWith(l.getCode())) {
                return l;
            }
        }
        return ENGLISH;
    }

    public String getCode() {
        return code;
    }
}
