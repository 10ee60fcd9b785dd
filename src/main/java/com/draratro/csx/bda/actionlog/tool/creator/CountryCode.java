/*
 * Returns the default locale's three-letter country code, or null when the locale has none and
 * getISO3Country throws.
 */
package com.draratro.csx.bda.actionlog.tool.creator;

import java.util.Locale;
import java.util.MissingResourceException;

public class CountryCode {
    public static String getCountryCode() {
        String countryCode = null;

        try {
            countryCode = Locale.getDefault().getISO3Country();
        } catch (MissingResourceException e) {
            // no action
        }

        return countryCode;
    }
}
