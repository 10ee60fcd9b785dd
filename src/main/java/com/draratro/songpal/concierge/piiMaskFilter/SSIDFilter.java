/*
 * Reduces a JSON fragment holding a Wi-Fi SSID to "true" or "false", saying whether its last
 * quoted value is a valid SSID length. The name itself is not returned.
 */
package com.draratro.songpal.concierge.piiMaskFilter;

import com.draratro.songpal.util.SpLog;

public class SSIDFilter {

    private static final String logTag = SSIDFilter.class.getSimpleName();

    /**
     * 32 bytes is the SSID length limit in IEEE 802.11.
     */
    private static final Integer maxSsidBytes = 32;

    public static String getFilteredSsidData(String jsonData) {
        SpLog.error(logTag, " getFilteredSSIDdata jsonData " + jsonData);
        return checkSsid(jsonData);
    }

    private static String checkSsid(String jsonData) {
        // Any occurrence of "null" returns null, including inside a name such as "nullnet".
        if ( !jsonData.isEmpty() && jsonData.contains("null")) {
            return null;
        }
        String extractedJsonData = ConciergePIIMaskFilterUtil.extractLastQuoted(jsonData);
        boolean isValidLength = isValidSsidLength(extractedJsonData);
        String IsLength = (isValidLength ? "true" : "false");
        return IsLength;
    }

    private static boolean isValidSsidLength(String ssid_name) {
        // Length is counted in bytes of the platform default charset, not characters, so "café"
        // counts 5 under UTF-8. A missing (null) or empty value yields false.
        return ssid_name != null && ssid_name.getBytes().length > 0 && ssid_name.getBytes().length <= maxSsidBytes;
    }
}
