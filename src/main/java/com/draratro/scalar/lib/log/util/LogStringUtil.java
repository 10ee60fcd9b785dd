package com.draratro.scalar.lib.log.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Turns the key and the JSON text of a log into column values for the log database and back. The
 * text is stored as Base64 of its UTF-8 bytes, so any character survives the SQL column; null,
 * or stored text that is no valid Base64, gives null.
 */
public final class LogStringUtil {

    private LogStringUtil() {
    }

    public static String encodeKey(String key) {
        return encode(key);
    }

    public static String decodeKey(String stored) {
        return decode(stored);
    }

    public static String encodeValue(String value) {
        return encode(value);
    }

    public static String decodeValue(String stored) {
        return decode(stored);
    }

    private static String encode(String text) {
        if (text == null) {
            return null;
        }
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String decode(String stored) {
        if (stored == null) {
            return null;
        }
        try {
            return new String(Base64.getDecoder().decode(stored), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
