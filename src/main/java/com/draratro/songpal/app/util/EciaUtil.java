/*
 * Builds locale-specific URLs for a privacy policy page and sends the user's agreement choice to a
 * device. registerEciaStatus first completes a base URL with a language segment chosen from the
 * default locale. registerEciaStatusWithUrl passes its URL through untouched. Both end in
 * sendEciaStatus, which issues a RegisterEciaStatus request.
 */
package com.draratro.songpal.app.util;

import com.draratro.songpal.app.missions.scalar.v2.RegisterEciaStatus;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.util.TextUtils;

import java.util.Locale;

public final class EciaUtil {

    /**
     * Sends the ECIA status to the device.
     *
     * @param baseUrl A part of URL, completed by {@link #buildEciaUrl(String)}.
     * @see #buildEciaUrl(String)
     */
    public static void registerEciaStatus(DeviceModel model, String baseUrl, boolean isAgreed, RegisterEciaStatus.Callback callback) {
        String url = buildEciaUrl(baseUrl);
        sendEciaStatus(model, url, isAgreed, callback);
    }

    public static void registerEciaStatusWithUrl(DeviceModel model, String eciaUrl, boolean isAgreed, RegisterEciaStatus.Callback callback) {
        sendEciaStatus(model, eciaUrl, isAgreed, callback);
    }

    private static void sendEciaStatus(DeviceModel model, String url, boolean isAgreed, RegisterEciaStatus.Callback callback) {
        // The boolean can only become AGREED or NOT_AGREED; NEED_UPDATE and UNKNOWN are never sent
        // from here.
        EciaPresenter.AgreeState agreement = isAgreed ? EciaPresenter.AgreeState.AGREED : EciaPresenter.AgreeState.NOT_AGREED;
        new RegisterEciaStatus(model).setEciaAgreement(agreement, url, callback);
    }

    /**
     * Builds URLs for Privacy Policy displaying.
     *
     * @param baseUrl A part of URL, to which the display language segment and ".html" are appended.
     */
    public static String buildEciaUrl(String baseUrl) {
        // The language segment is inserted straight after baseUrl with no separator, so the base
        // must already end in one. For example, a base ending in "pp_" under a Japanese locale
        // gives "pp_ja.html".
        return baseUrl + getDisplayLanguageTag() + ".html";
    }

    private static String getDisplayLanguageTag() {
        Locale locale = Locale.getDefault();
        PpDisplayLanguage ppDisplayLanguage = PpDisplayLanguage.fromLocale(locale);
        // If the matched language had an empty segment, the English default segment "en-intl" is
        // used instead.
        if (!TextUtils.isEmpty(PpDisplayLanguage.getUrlSegmentOf(ppDisplayLanguage))) {
            return PpDisplayLanguage.getUrlSegmentOf(ppDisplayLanguage);
        } else {
            return PpDisplayLanguage.getUrlSegmentOf(PpDisplayLanguage.ENGLISH_DEFAULT);
        }
    }

    /**
     * Each constant pairs a locale tag, matched against the device locale, with the URL segment
     * that is appended. The two values differ for some constants, for example KOREAN uses "ko" to
     * match and "kr" in the URL.
     */
    private enum PpDisplayLanguage {
        ENGLISH_US("en-US", "en"),
        ENGLISH_DEFAULT("en", "en-intl"),
        FRENCH("fr", "fr"),
        GERMAN("de", "de"),
        SPANISH("es", "es"),
        ITALIAN("it", "it"),
        PORTUGUESE("pt", "pt"),
        BRAZILIAN_PORTUGUESE("pt-BR", "pt-br"),
        DUTCH("nl", "nl"),
        SWEDISH("sv", "sv"),
        FINNISH("fi", "fi"),
        RUSSIAN("ru", "ru"),
        JAPANESE("ja", "ja"),
        SIMPLIFIED_CHINESE("zh-CN", "zh"),
        TRADITIONAL_CHINESE("zh-TW", "zh-hant"),
        KOREAN("ko", "kr"),
        TURKISH("tr", "tr");

        private final String localeTag;
        private final String urlSegment;

        PpDisplayLanguage(String localeTag, String urlSegment) {
            this.localeTag = localeTag;
            this.urlSegment = urlSegment;
        }

        static String getUrlSegmentOf(PpDisplayLanguage ppDisplayLanguage) {
            return ppDisplayLanguage.getUrlSegment();
        }

        static PpDisplayLanguage fromLocale(Locale locale) {
            return matchLocale(locale);
        }

        private static PpDisplayLanguage matchLocale(Locale locale) {
            if (locale == null) {
                return ENGLISH_DEFAULT;
            }

            // Locale#toString() returns locale string which is connected by '_' character.
            // e.g. en_US
            String localeString = locale.toString().replace('_', '-');

            // Two-letter language codes put '-' at index 2. A longer code such as "fil-PH" fails
            // this test and falls straight to ENGLISH_DEFAULT.
            if (localeString.length() >= 3) {
                // In this case, the third character of localeString must be a '-' character in format.
                if (localeString.charAt(2) != '-') {
                    return ENGLISH_DEFAULT;
                }
            }

            // Detects an exactly matching
            for (PpDisplayLanguage ppDisplayLanguage : values()) {
                if (ppDisplayLanguage.getLocaleTag().equals(localeString)) {
                    return ppDisplayLanguage;
                }
            }

            // Detects a same starting
            for (PpDisplayLanguage ppDisplayLanguage : values()) {
                if (localeString.startsWith(ppDisplayLanguage.getLocaleTag())) {
                    return ppDisplayLanguage;
                }
            }

            return ENGLISH_DEFAULT;
        }

        private String getLocaleTag() {
            return localeTag;
        }

        private String getUrlSegment() {
            return urlSegment;
        }
    }
}
