/*
 * Maps a Java Locale to the display-language value that two message families use. toLanguageType
 * first reduces the Locale to a LanguageType by exact table lookup, then by special rules for
 * Portuguese and Chinese, then by a language-only fallback. That LanguageType is then looked up in
 * one of two tables, giving either the tandem param DisplayLang or the mc1 connect DisplayLang.
 * Locales that match no rule end as UNDEFINED. All tables are static, filled once at class load,
 * and only read afterwards.
 */
package com.draratro.songpal.tandemfamily.tandem;

import com.draratro.songpal.tandemfamily.message.tandem.param.DisplayLang;

import java.util.HashMap;
import java.util.Locale;

public class DisplayLangUtilMc {

    /**
     * This language set is shared by both output tables. UNDEFINED_LANGUAGE is the result for any
     * locale that no rule matches.
     */
    public enum LanguageType {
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

    /**
     * The keys are language-only locales plus Chinese with a country (zh_CN, zh_TW). There is no
     * Portuguese key, because toLanguageType handles pt by its own rule.
     */
    private static final HashMap<Locale, LanguageType> localeToLanguage = new HashMap<>();
    /**
     * The values are the imported tandem param DisplayLang, and getDisplayLang reads this table.
     * Each LanguageType value maps to the constant of the same name.
     */
    private static final HashMap<LanguageType, DisplayLang> languageToMc1DisplayLang = new HashMap<LanguageType, DisplayLang>() {
        {
            put(LanguageType.UNDEFINED_LANGUAGE, DisplayLang.UNDEFINED);
            put(LanguageType.ENGLISH, DisplayLang.ENGLISH);
            put(LanguageType.FRENCH, DisplayLang.FRENCH);
            put(LanguageType.GERMAN, DisplayLang.GERMAN);
            put(LanguageType.SPANISH, DisplayLang.SPANISH);
            put(LanguageType.ITALIAN, DisplayLang.ITALIAN);
            put(LanguageType.PORTUGUESE, DisplayLang.PORTUGUESE);
            put(LanguageType.DUTCH, DisplayLang.DUTCH);
            put(LanguageType.SWEDISH, DisplayLang.SWEDISH);
            put(LanguageType.FINNISH, DisplayLang.FINNISH);
            put(LanguageType.RUSSIAN, DisplayLang.RUSSIAN);
            put(LanguageType.JAPANESE, DisplayLang.JAPANESE);
            put(LanguageType.SIMPLIFIED_CHINESE, DisplayLang.SIMPLIFIED_CHINESE);
            put(LanguageType.BRAZILIAN_PORTUGUESE, DisplayLang.BRAZILIAN_PORTUGUESE);
            put(LanguageType.TRADITIONAL_CHINESE, DisplayLang.TRADITIONAL_CHINESE);
            put(LanguageType.KOREAN, DisplayLang.KOREAN);
            put(LanguageType.TURKISH, DisplayLang.TURKISH);
        }
    };
    /**
     * The values are the mc1 connect param DisplayLang, and getMc1DisplayLang reads this table,
     * with the same same-name entries.
     */
    private static final HashMap<LanguageType, com.draratro.songpal.tandemfamily.message.mc1.connect.param.DisplayLang> languageToDisplayLang = new HashMap<LanguageType, com.draratro.songpal.tandemfamily.message.mc1.connect.param.DisplayLang>() {
        {
            put(LanguageType.UNDEFINED_LANGUAGE, com.draratro.songpal.tandemfamily.message.mc1.connect.param.DisplayLang.UNDEFINED);
            put(LanguageType.ENGLISH, com.draratro.songpal.tandemfamily.message.mc1.connect.param.DisplayLang.ENGLISH);
            put(LanguageType.FRENCH, com.draratro.songpal.tandemfamily.message.mc1.connect.param.DisplayLang.FRENCH);
            put(LanguageType.GERMAN, com.draratro.songpal.tandemfamily.message.mc1.connect.param.DisplayLang.GERMAN);
            put(LanguageType.SPANISH, com.draratro.songpal.tandemfamily.message.mc1.connect.param.DisplayLang.SPANISH);
            put(LanguageType.ITALIAN, com.draratro.songpal.tandemfamily.message.mc1.connect.param.DisplayLang.ITALIAN);
            put(LanguageType.PORTUGUESE, com.draratro.songpal.tandemfamily.message.mc1.connect.param.DisplayLang.PORTUGUESE);
            put(LanguageType.DUTCH, com.draratro.songpal.tandemfamily.message.mc1.connect.param.DisplayLang.DUTCH);
            put(LanguageType.SWEDISH, com.draratro.songpal.tandemfamily.message.mc1.connect.param.DisplayLang.SWEDISH);
            put(LanguageType.FINNISH, com.draratro.songpal.tandemfamily.message.mc1.connect.param.DisplayLang.FINNISH);
            put(LanguageType.RUSSIAN, com.draratro.songpal.tandemfamily.message.mc1.connect.param.DisplayLang.RUSSIAN);
            put(LanguageType.JAPANESE, com.draratro.songpal.tandemfamily.message.mc1.connect.param.DisplayLang.JAPANESE);
            put(LanguageType.SIMPLIFIED_CHINESE, com.draratro.songpal.tandemfamily.message.mc1.connect.param.DisplayLang.SIMPLIFIED_CHINESE);
            put(LanguageType.BRAZILIAN_PORTUGUESE, com.draratro.songpal.tandemfamily.message.mc1.connect.param.DisplayLang.BRAZILIAN_PORTUGUESE);
            put(LanguageType.TRADITIONAL_CHINESE, com.draratro.songpal.tandemfamily.message.mc1.connect.param.DisplayLang.TRADITIONAL_CHINESE);
            put(LanguageType.KOREAN, com.draratro.songpal.tandemfamily.message.mc1.connect.param.DisplayLang.KOREAN);
            put(LanguageType.TURKISH, com.draratro.songpal.tandemfamily.message.mc1.connect.param.DisplayLang.TURKISH);
        }
    };

    static {
        // Static initializers run in textual order, so this block fills the map after it is
        // created. Spanish, Dutch, Swedish, Finnish, Russian and Turkish have no Locale constant,
        // so createLocale builds them with an empty region.
        localeToLanguage.put(Locale.ENGLISH, LanguageType.ENGLISH);
        localeToLanguage.put(Locale.FRENCH, LanguageType.FRENCH);
        localeToLanguage.put(Locale.GERMAN, LanguageType.GERMAN);
        localeToLanguage.put(createLocale("es", ""), LanguageType.SPANISH);
        localeToLanguage.put(Locale.ITALIAN, LanguageType.ITALIAN);
        localeToLanguage.put(createLocale("nl", ""), LanguageType.DUTCH);
        localeToLanguage.put(createLocale("sv", ""), LanguageType.SWEDISH);
        localeToLanguage.put(createLocale("fi", ""), LanguageType.FINNISH);
        localeToLanguage.put(createLocale("ru", ""), LanguageType.RUSSIAN);
        localeToLanguage.put(Locale.JAPANESE, LanguageType.JAPANESE);
        localeToLanguage.put(Locale.SIMPLIFIED_CHINESE, LanguageType.SIMPLIFIED_CHINESE);
        localeToLanguage.put(Locale.TRADITIONAL_CHINESE, LanguageType.TRADITIONAL_CHINESE);
        localeToLanguage.put(Locale.KOREAN, LanguageType.KOREAN);
        localeToLanguage.put(createLocale("tr", ""), LanguageType.TURKISH);
    }

    private static LanguageType toLanguageType(Locale locale) {
        // Exact match comes first, so zh_CN, zh_TW, and a bare "en" or "ja" are found here. en_US
        // is not, because Locale equality includes the country.
        if (localeToLanguage.containsKey(locale)) {
            return localeToLanguage.get(locale);
        } else if (locale.getLanguage().equals("pt")) {
            if (locale.getCountry().equals("BR")) {
                return LanguageType.BRAZILIAN_PORTUGUESE;
            } else {
                return LanguageType.PORTUGUESE;
            }
        }
        else if (locale.getLanguage().equals("zh")) {
            // Chinese with an explicit script is chosen by script, so zh-Hant-HK gives
            // TRADITIONAL_CHINESE. With no known script the locale drops to the loop below.
            if (locale.getScript().equals("Hans")) {
                return LanguageType.SIMPLIFIED_CHINESE;
            }
            else if (locale.getScript().equals("Hant")) {
                return LanguageType.TRADITIONAL_CHINESE;
            }
        }

        // fall back to a match on the language, and on the country if the key has one
        for (Locale key : localeToLanguage.keySet()) {
            if (key.getLanguage().equals(locale.getLanguage())) {
                if (key.getCountry().isEmpty() || key.getCountry().equals(locale.getCountry())) {
                    return localeToLanguage.get(key);
                }
            }
        }
        return LanguageType.UNDEFINED_LANGUAGE;
    }

    public static com.draratro.songpal.tandemfamily.message.mc1.connect.param.DisplayLang getMc1DisplayLang(Locale locale) {
        // The UNDEFINED default applies only to a LanguageType that has no entry in
        // languageToDisplayLang.
        LanguageType languageType = toLanguageType(locale);
        return languageToDisplayLang.containsKey(languageType) ? languageToDisplayLang.get(languageType) : com.draratro.songpal.tandemfamily.message.mc1.connect.param.DisplayLang.UNDEFINED;
    }

    public static DisplayLang getDisplayLang(Locale locale) {
        // This is the same lookup as getMc1DisplayLang, run against languageToMc1DisplayLang to
        // return the tandem param DisplayLang.
        LanguageType languageType = toLanguageType(locale);
        return languageToMc1DisplayLang.containsKey(languageType) ? languageToMc1DisplayLang.get(languageType) : DisplayLang.UNDEFINED;
    }

    public static Locale createLocale(String language, String country) {
        // Locale.Builder throws IllformedLocaleException for an ill-formed language or region. An
        // empty region leaves the locale without a country, which the fallback loop treats as
        // matching any country.
        return new Locale.Builder().setLanguage(language).setRegion(country).build();
    }
}
