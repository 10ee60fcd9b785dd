/*
 * Helper for the PII filters that pulls the value out of the last double-quoted string in a text.
 */
package com.draratro.songpal.concierge.piiMaskFilter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConciergePIIMaskFilterUtil {

    /**
     * The pattern matches quote pairs left to right, and each match overwrites the result. For
     * {"ssid":"Home"} the matches are "ssid" and then "Home", so Home is returned. Text with no
     * quotes returns null.
     */
    public static String extractLastQuoted(String str) {
        String lastQuoted = null;
        Pattern p = Pattern.compile("\"([^\"]*)\"");
        Matcher m = p.matcher(str);
        while (m.find()) {
            lastQuoted = m.group(1);
        }
        return lastQuoted;
    }

}
