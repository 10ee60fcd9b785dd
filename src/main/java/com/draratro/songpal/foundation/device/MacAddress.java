/*
 * Parses a MAC address string into a canonical upper-case, dash-separated form and also keeps the
 * input text. Equality, hashing and toString all use the canonical form, so the case and separator
 * style of the input do not matter.
 */
package com.draratro.songpal.foundation.device;

import com.draratro.songpal.util.ArgsCheck;
import com.draratro.songpal.util.SensitiveLog;

import java.util.Locale;

public final class MacAddress {
    private final String original;
    private final String normalized;

    public MacAddress(String s) throws IdSyntaxException {
        ArgsCheck.notNull(s);
        original = s;
        normalized = normalize(s);
    }

    /**
     * Trims the text, drops dashes and colons and upper-cases it; exactly 12 characters must
     * remain, and then a dash goes before every pair after the first, e.g. "aa:bb:cc:dd:ee:ff"
     * becomes "AA-BB-CC-DD-EE-FF" (17 chars).
     */
    private static String normalize(String s) throws IdSyntaxException {
        String stripped = s.trim().replace("-", "").replace(":", "").toUpperCase(Locale.US);
        if (stripped.length() == 12) {
            StringBuilder formatted = new StringBuilder(17);
            for (char ch : stripped.toCharArray()) {
                if (formatted.length() % 3 == 2) {
                    formatted.append('-');
                }
                formatted.append(ch);
            }
            return formatted.toString();
        }
        throw new IdSyntaxException(SensitiveLog.format("MAC Address syntax error: ", s));
    }

    public String getOriginal() {
        return original;
    }

    @Override
    public int hashCode() {
        return normalized.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == MacAddress.class &&
                normalized.equals(((MacAddress) obj).normalized);
    }

    @Override
    public String toString() {
        return normalized;
    }
}
