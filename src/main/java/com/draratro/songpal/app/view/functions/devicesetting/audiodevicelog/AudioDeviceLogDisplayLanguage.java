/*
 * Picks one of the supported display languages for a Locale, falling back to ENGLISH for null or
 * unmatched locales. Codes are a language tag, or a language and region joined by a hyphen.
 */
package com.draratro.songpal.app.view.functions.devicesetting.audiodevicelog;

import java.util.Locale;

/**
 * ロケールから表示言語への変換を行ないます。
 */
public enum AudioDeviceLogDisplayLanguage {
    ENGLISH("en"), // (フォールバック)
    US_ENGLISH("en-US"),
    FRENCH("fr"),
    GERMAN("de"),
    SPANISH("es"),
    ITALIAN("it"),
    PORTUGUESE("pt"), // (ポルトガル)
    DUTCH("nl"),
    SWEDISH("sv"),
    FINNISH("fi"),
    RUSSIAN("ru"),
    JAPANESE("ja"),
    SIMPLIFIED_CHINESE("zh-CN"),
    BRAZILIAN_PORTUGUESE("pt-BR"), // (ブラジルポルトガル語)
    TRADITIONAL_CHINESE("zh-TW"),
    KOREAN("ko"),
    TURKISH("tr");

    private final String code;

    AudioDeviceLogDisplayLanguage(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static AudioDeviceLogDisplayLanguage fromLocale(Locale currentLocale) {
        if (currentLocale == null) {
            return ENGLISH;
        }

        // Locale.toString() は "_" 区切りのため "-" に置換する。
        final String lang = currentLocale.toString().replace('_', '-');
        // Only two-letter language tags are matched. For example, Locale pt_BR becomes pt-BR and
        // matches BRAZILIAN_PORTUGUESE exactly, while a three-letter language skips both loops and
        // gets ENGLISH.
        if (lang.length() < 3 || lang.charAt(2) == '-') {
            // 完全一致が先
            for (final AudioDeviceLogDisplayLanguage l : values()) {
                if (l.getCode().equals(lang)) {
                    return l;
                }
            }

            // 部分一致後
            for (final AudioDeviceLogDisplayLanguage l : values()) {
                // Prefix matches follow declaration order, so en-GB and even en-US-POSIX hit
                // ENGLISH before US_ENGLISH, and zh-HK matches nothing.
                if (lang.startsWith(l.getCode())) {
                    return l;
                }
            }
        }
        return ENGLISH;
    }
}
