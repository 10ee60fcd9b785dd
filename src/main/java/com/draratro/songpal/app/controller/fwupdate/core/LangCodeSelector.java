package com.draratro.songpal.app.controller.fwupdate.core;

import java.util.Locale;

/**
 * Gives the language code the update server is asked with: the language, followed by the country
 * when the locale names one ("en", "en-US").
 */
class LangCodeSelector {
    private LangCodeSelector() {
    }

    static String getLangCode(Locale locale) {
        if (locale.getCountry().isEmpty()) {
            return locale.getLanguage();
        }
        return locale.getLanguage() + "-" + locale.getCountry();
    }
}
