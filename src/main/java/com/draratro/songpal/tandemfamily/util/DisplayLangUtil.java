package com.draratro.songpal.tandemfamily.util;

import java.util.HashMap;
import java.util.Locale;

/**
 * DisplayLangUtil maps a Locale to the LanguageType used for the display language.
 */
class DisplayLangUtil {

    /**
     * Keys are language-only, except the two Portuguese and two Chinese entries, which also carry
     * a country.
     */
    private static final HashMap<Locale, LanguageType> localeToLanguage =
            new HashMap<>();
    static {
        localeToLanguage.put(Locale.ENGLISH, LanguageType.ENGLISH);
        localeToLanguage.put(Locale.FRENCH, LanguageType.FRENCH);
        localeToLanguage.put(Locale.GERMAN, LanguageType.GERMAN);
        localeToLanguage.put(new Locale("es"), LanguageType.SPANISH);
        localeToLanguage.put(Locale.ITALIAN, LanguageType.ITALIAN);
        localeToLanguage.put(new Locale("pt", "PT"), LanguageType.PORTUGUESE);
        localeToLanguage.put(new Locale("nl"), LanguageType.DUTCH);
        localeToLanguage.put(new Locale("sv"), LanguageType.SWEDISH);
        localeToLanguage.put(new Locale("fi"), LanguageType.FINNISH);
        localeToLanguage.put(new Locale("ru"), LanguageType.RUSSIAN);
        localeToLanguage.put(Locale.JAPANESE, LanguageType.JAPANESE);
        localeToLanguage.put(Locale.SIMPLIFIED_CHINESE, LanguageType.SIMPLIFIED_CHINESE);
        localeToLanguage.put(new Locale("pt", "BR"), LanguageType.BRAZILIAN_PORTUGUESE);
        localeToLanguage.put(Locale.TRADITIONAL_CHINESE, LanguageType.TRADITIONAL_CHINESE);
        localeToLanguage.put(Locale.KOREAN, LanguageType.KOREAN);
        localeToLanguage.put(new Locale("tr"), LanguageType.TURKISH);
    }

    /**
     * Returns the LanguageType for the given locale.
     *
     * If it returns UNDEFINED_LANGUAGE, the locale is not supported.
     *
     * @param locale Locale of user Display language.
     * @return The LanguageType for the locale
     */
    static LanguageType toLanguageType(Locale locale) {
        // An exact match needs equal language, country and variant, so en_US misses here and falls
        // through to the loop below.
        if (localeToLanguage.containsKey(locale)) {
            return localeToLanguage.get(locale);
        }

        // Match on the language, and on the country where the entry defines one
        for (Locale defLocale : localeToLanguage.keySet()) {
            if (defLocale.getLanguage().equals(locale.getLanguage())
                    && (defLocale.getCountry().isEmpty() || defLocale.getCountry().equals(locale.getCountry()))) {
                return localeToLanguage.get(defLocale);
            }
        }
        return LanguageType.UNDEFINED_LANGUAGE;
    }

    protected enum LanguageType {
        UNDEFINED_LANGUAGE,
        ENGLISH,
        FRENCH,
        GERMAN,
        SPANISH,
        ITALIAN,
        PORTUGUESE,
        DUTCH,
        SWEDISH,
        FINNISH,
        RUSSIAN,
        JAPANESE,
        SIMPLIFIED_CHINESE,
        BRAZILIAN_PORTUGUESE,
        TRADITIONAL_CHINESE,
        KOREAN,
        TURKISH
    }
}
