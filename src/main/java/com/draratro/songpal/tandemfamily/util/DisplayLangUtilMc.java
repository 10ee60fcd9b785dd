/*
 * Maps a locale to a DisplayLang in two steps: DisplayLangUtil first reduces the locale to a
 * LanguageType, then a fixed table converts that type to the matching DisplayLang.
 */
package com.draratro.songpal.tandemfamily.util;

import com.draratro.songpal.tandemfamily.message.tandem.param.DisplayLang;

import java.util.HashMap;
import java.util.Locale;

/**
 * DisplayLangUtilMc provides API to get the corresponding DisplayLang for a locale.
 */
public class DisplayLangUtilMc {

    /**
     * Built as an anonymous HashMap subclass whose initializer adds one entry for each
     * LanguageType constant, including UNDEFINED_LANGUAGE mapped to UNDEFINED.
     */
    private static final HashMap<DisplayLangUtil.LanguageType, DisplayLang> displayLangMap =
            new HashMap<DisplayLangUtil.LanguageType, DisplayLang>() {{
                put(DisplayLangUtil.LanguageType.UNDEFINED_LANGUAGE, DisplayLang.UNDEFINED);
                put(DisplayLangUtil.LanguageType.ENGLISH, DisplayLang.ENGLISH);
                put(DisplayLangUtil.LanguageType.FRENCH, DisplayLang.FRENCH);
                put(DisplayLangUtil.LanguageType.GERMAN, DisplayLang.GERMAN);
                put(DisplayLangUtil.LanguageType.SPANISH, DisplayLang.SPANISH);
                put(DisplayLangUtil.LanguageType.ITALIAN, DisplayLang.ITALIAN);
                put(DisplayLangUtil.LanguageType.PORTUGUESE, DisplayLang.PORTUGUESE);
                put(DisplayLangUtil.LanguageType.DUTCH, DisplayLang.DUTCH);
                put(DisplayLangUtil.LanguageType.SWEDISH, DisplayLang.SWEDISH);
                put(DisplayLangUtil.LanguageType.FINNISH, DisplayLang.FINNISH);
                put(DisplayLangUtil.LanguageType.RUSSIAN, DisplayLang.RUSSIAN);
                put(DisplayLangUtil.LanguageType.JAPANESE, DisplayLang.JAPANESE);
                put(DisplayLangUtil.LanguageType.SIMPLIFIED_CHINESE, DisplayLang.SIMPLIFIED_CHINESE);
                put(DisplayLangUtil.LanguageType.BRAZILIAN_PORTUGUESE, DisplayLang.BRAZILIAN_PORTUGUESE);
                put(DisplayLangUtil.LanguageType.TRADITIONAL_CHINESE, DisplayLang.TRADITIONAL_CHINESE);
                put(DisplayLangUtil.LanguageType.KOREAN, DisplayLang.KOREAN);
                put(DisplayLangUtil.LanguageType.TURKISH, DisplayLang.TURKISH);
            }};


    /**
     * Returns the DisplayLang for the given locale.
     *
     * @param locale Locale of user Display language.
     * @return DisplayLang for current Display Language.
     */
    public static DisplayLang getDisplayLang(Locale locale) {
        // An exact locale match wins first, then a match on language where the table entry has no
        // country or the same country. For example, es-MX falls back to the plain es entry and
        // yields SPANISH, and pt-BR hits its exact entry. pt-AO matches neither pt-PT nor pt-BR
        // and ends as UNDEFINED. A null locale throws NullPointerException.
        DisplayLangUtil.LanguageType type = DisplayLangUtil.toLanguageType(locale);
        if (displayLangMap.containsKey(type)) {
            return displayLangMap.get(type);
        }
        else {
            // Reached only for a type with no table entry, and gives the same result as the
            // UNDEFINED_LANGUAGE entry.
            return DisplayLang.UNDEFINED;
        }
    }
}
