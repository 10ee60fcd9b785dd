/*
 * Manages the user's selected country. It builds a country list from a resource array, names each
 * entry, finds the saved or default choice and stores a new selection. saveRegion writes the code
 * to preferences, maps it to EULA and privacy policy regions through RegionUtil and EulaPpInfo's
 * content maps, and passes it to the action logger. The list always ends with a pseudo locale
 * whose country is OTHER_COUNTRY_CODE. getCountryName gives that entry its own string, and
 * indexOfCountry falls back to it.
 */
package com.draratro.songpal.app.util;

import android.content.Context;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.controller.eulapp.EulaPpInfo;
import com.draratro.songpal.app.storage.AppSettingsPreference;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public final class CountryUtil {
    private final static String logTag = CountryUtil.class.getSimpleName();
    /**
     * Not a real country code. It is used as the country of a Locale that stands for the "other"
     * choice.
     */
    final static String OTHER_COUNTRY_CODE = "other_country_code";
    public static final String COUNTRY_CN = "CN";
    public static final String COUNTRY_HK = "HK";
    public static final String COUNTRY_MO = "MO";
    public static final String COUNTRY_TW = "TW";

    /**
     * The preference is written first, then the EULA and privacy policy region codes are set, then
     * the logger is updated.
     */
    public static void saveRegion(String countryCode) {
        AppSettingsPreference.setSelectedCountryCode(countryCode);
        String eulaRegion = getEulaRegion(countryCode);
        String ppRegion = getPrivacyPolicyRegion(countryCode);

        SpLog.debug(logTag, "eulaRegion : " + eulaRegion);
        SpLog.debug(logTag, "ppRegion : " + ppRegion);

        EulaPpInfo.getEula().setRegionCode(eulaRegion);
        EulaPpInfo.getPp().setRegionCode(ppRegion);

        LoggerWrapper.updateCountryCode(countryCode);
    }

    /**
     * When the device default locale's country is in the list (case-insensitive), that default
     * locale is returned with its language. Otherwise the result is the "other" pseudo locale.
     */
    private static Locale getDefaultLocaleInList(ArrayList<Locale> countryList) {
        Locale defaultLocale = Locale.getDefault();
        for (Locale countryLocale : countryList) {
            if (countryLocale.getCountry()
                    .equalsIgnoreCase(defaultLocale.getCountry())) {
                return defaultLocale;
            }
        }
        return new Locale("", OTHER_COUNTRY_CODE);
    }

    static ArrayList<String> getCountryNames(Context context, ArrayList<Locale> localeArrayList) {
        ArrayList<String> countryNames = new ArrayList<>();
        for (Locale countryLocale : localeArrayList) {
            countryNames.add(getCountryName(context, countryLocale));
        }
        return countryNames;
    }

    /**
     * The pseudo code and the four listed codes use app strings. Every other country uses
     * Locale.getDisplayCountry in the default locale.
     */
    public static String getCountryName(Context ct, Locale locale) {
        if (locale.getCountry().equalsIgnoreCase(OTHER_COUNTRY_CODE)) {
            return ct.getString(R.string.country_other);
        }
        if (locale.getCountry().equalsIgnoreCase(COUNTRY_CN)) {
            return ct.getString(R.string.country_cn);
        }
        if (locale.getCountry().equalsIgnoreCase(COUNTRY_HK)) {
            return ct.getString(R.string.country_hk);
        }
        if (locale.getCountry().equalsIgnoreCase(COUNTRY_MO)) {
            return ct.getString(R.string.country_mo);
        }
        if (locale.getCountry().equalsIgnoreCase(COUNTRY_TW)) {
            return ct.getString(R.string.country_tw);
        }
        return locale.getDisplayCountry();
    }

    public static String getEulaRegion(String country) {
        return RegionUtil.findRegionForCountry(country, EulaPpInfo.getEula().getContentMap());
    }

    /**
     * Returns the first case-insensitive match on country. With no match it returns the last
     * index, which for lists from getSortedLocales is the "other" entry; an empty list gives -1.
     */
    static int indexOfCountry(ArrayList<Locale> localeList, Locale savedLocale) {
        String targetCountry = savedLocale.getCountry();
        for (int i = 0; i < localeList.size(); i++) {
            if (targetCountry.equalsIgnoreCase(localeList.get(i).getCountry())) {
                return i;
            }
        }
        return localeList.size() - 1;
    }

    public static String getPrivacyPolicyRegion(String country) {
        return RegionUtil.findRegionForCountry(country, EulaPpInfo.getPp().getContentMap());
    }

    /**
     * An empty saved code falls back to the device country when it is listed, else to
     * OTHER_COUNTRY_CODE itself.
     */
    public static String getSavedCountry(Context context) {
        String country = AppSettingsPreference.getSelectedCountryCode();
        if (country.isEmpty()) {
            country = getDefaultLocaleInList(getSortedLocales(context)).getCountry();
        }
        return country;
    }

    static ArrayList<String> getCountryNameList(Context context) {
        ArrayList<Locale> localeList = getSortedLocales(context);
        return getCountryNames(context, localeList);
    }

    public static ArrayList<Locale> getSortedLocales(Context context) {
        final ArrayList<Locale> countryLocaleList = new ArrayList<>();
        for (String country : context.getResources().getStringArray(R.array.country_code_list)) {
            countryLocaleList.add(new Locale("", country));
        }
        // Sorted with String.compareTo on display names, so the ordering is case-sensitive rather
        // than collated.
        Collections.sort(countryLocaleList, (a, b) -> a.getDisplayCountry()
                .compareTo(b.getDisplayCountry()));

        // Added after sorting so the "other" entry always stays last.
        countryLocaleList.add(new Locale("", OTHER_COUNTRY_CODE));
        return countryLocaleList;
    }

    static String getLowerCountryCode(Locale locale) {
        // Locale.ENGLISH keeps lowercasing independent of the device locale's case rules.
        return locale.getCountry().toLowerCase(Locale.ENGLISH);
    }
}
