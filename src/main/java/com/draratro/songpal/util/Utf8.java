/*
 * Converts between strings and UTF-8 bytes with StandardCharsets.UTF_8, so no charset lookup by
 * name can fail; the three-argument decode reads only length bytes from offset.
 */
package com.draratro.songpal.util;

import java.nio.charset.StandardCharsets;

/**
 * UTF-8 conversions between strings and bytes.
 */
public final class Utf8 {

    private Utf8() {
    }

    public static byte[] encode(String str) {
        return str.getBytes(StandardCharsets.UTF_8);
    }

    public static String decode(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }

    public static String decode(byte[] data, int offset, int length) {
        return new String(data, offset, length, StandardCharsets.UTF_8);
    }
}
