/*
 * Parses a MAC address into a canonical uppercase, dash-separated form used for equality, hashing
 * and toString, while keeping the original text for storage.
 */
package com.draratro.songpal.foundation.j2objc.device;

import com.draratro.songpal.util.SensitiveLog;

import java.util.Locale;

public final class MacAddress {
    private final String raw;
    private final String normalized;

    public MacAddress(final String mac) throws IdSyntaxException {
        raw = mac;
        normalized = normalize(mac);
    }

    public static MacAddress parse(final String mac) {
        try {
            return new MacAddress(mac);
        } catch (IdSyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Example: " aa:bb:cc:dd:ee:ff " is trimmed, loses its colons and dashes, and is uppercased to
     * AABBCCDDEEFF. Only the length of 12 is checked, and a null mac throws NullPointerException
     * from trim.
     */
    private static String normalize(final String mac) throws IdSyntaxException {
        String adjusted = mac.trim().replace("-", "").replace(":", "").toUpperCase(Locale.US);
        if (adjusted.length() != 12) {
            throw new IdSyntaxException(SensitiveLog.format("MAC Address syntax error: ", mac));
        }
        final StringBuilder builder = new StringBuilder(17);
        for (char c : adjusted.toCharArray()) {
            // A dash goes in whenever the builder length is 2, 5, 8 and so on, giving
            // AA-BB-CC-DD-EE-FF, which is 17 characters.
            if (builder.length() % 3 == 2) {
                builder.append('-');
            }
            builder.append(c);
        }
        return builder.toString();
    }

    public String getRaw() {
        return raw;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (obj != null && obj.getClass() == MacAddress.class) {
            final MacAddress other = (MacAddress) obj;
            return normalized.equals(other.normalized);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return normalized.hashCode();
    }

    @Override
    public String toString() {
        return normalized;
    }
}
