/*
 * Holds one information-to-user response in immutable fields: the URL is passed in directly, while
 * the raw URL, latest version and language come from the extras map. Missing extras become "",
 * except the version, which becomes "0" so the preference store can parse it as zero.
 */
package com.draratro.songpal.adsdkfunctions.itu;

import java.util.Map;

public class ITUResponseInfo {
    private static final String KEY_RESPONSE_RAW_URL = "raw_url";
    private static final String KEY_RESPONSE_LATEST_VERSION = "latest_version";
    private static final String KEY_RESPONSE_LANGUAGE = "information_language";

    private final String url;
    private final String rawUrl;
    private final String latestVersion;
    private final String language;

    /**
     * extraMap must not be null because get is called on it directly; url is stored as given and
     * may be null.
     */
    public ITUResponseInfo(String url, Map<String, String> extraMap) {
        this.url = url;

        final String rawUrl = extraMap.get(KEY_RESPONSE_RAW_URL);
        final String latestVersion = extraMap.get(KEY_RESPONSE_LATEST_VERSION);
        final String language = extraMap.get(KEY_RESPONSE_LANGUAGE);

        this.rawUrl = rawUrl == null ? "" : rawUrl;
        this.latestVersion = latestVersion == null ? "0" : latestVersion;
        this.language = language == null ? "" : language;
    }

    public String getUrl() {
        return url;
    }

    public String getRawUrl() {
        return rawUrl;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public String getLanguage() {
        return language;
    }
}
