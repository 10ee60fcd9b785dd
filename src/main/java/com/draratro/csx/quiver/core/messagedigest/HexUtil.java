/*
 * Turns each byte into two lower-case hex digits, high nibble first.
 */
package com.draratro.csx.quiver.core.messagedigest;

/**
 * Lower-case hexadecimal text of bytes.
 */
public final class HexUtil {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private HexUtil() {
    }

    public static String toHexString(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask drops sign extension: byte 0xA5 shifts to -6, masks to 10 ('a'), then the
            // low nibble gives '5'.
            out[i * 2] = DIGITS[(bytes[i] >> 4) & 0xf];
            out[i * 2 + 1] = DIGITS[bytes[i] & 0xf];
        }
        return new String(out);
    }
}
