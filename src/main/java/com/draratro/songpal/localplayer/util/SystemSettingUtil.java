/*
 * Compares only the language part of the default locale, read on every call, so regions do not
 * matter: zh_CN and zh_TW both count as Chinese.
 */
package com.draratro.songpal.localplayer.util;

import java.util.Locale;

/**
 * Reads the phone's language setting.
 */
public final class SystemSettingUtil {

    private SystemSettingUtil() {
    }

    public static boolean isJapaneseLocale() {
        return Locale.JAPANESE.getLanguage().equals(Locale.getDefault().getLanguage());
    }

    public static boolean isChineseLocale() {
        return Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage());
    }
}
