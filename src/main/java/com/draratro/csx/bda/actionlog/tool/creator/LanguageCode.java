/*
 * Returns the default locale's three-letter language code, or null when getISO3Language throws
 * MissingResourceException for lack of one.
 */
package com.draratro.csx.bda.actionlog.tool.creator;

import java.util.Locale;
import java.util.MissingResourceException;

public class LanguageCode {
    public static String getLanguageCode() {
        String languageCode = null;

        try {
            languageCode = Locale.getDefault().getISO3Language();
        } catch (MissingResourceException e) {
            // no action
        }

        return languageCode;
    }
}
