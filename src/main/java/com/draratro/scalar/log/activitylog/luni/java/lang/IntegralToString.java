package com.draratro.scalar.log.activitylog.luni.java.lang;

/**
 * The hex digits of integral values, as URL percent-encoding needs them.
 */
public final class IntegralToString {

    private static final char[] UPPER_CASE_DIGITS = "0123456789ABCDEF".toCharArray();
    private static final char[] LOWER_CASE_DIGITS = "0123456789abcdef".toCharArray();

    private IntegralToString() {
    }

    /** The two hex digits of b, e.g. (byte) 0x2f gives "2F" in upper case. */
    public static String byteToHexString(byte b, boolean upperCase) {
        char[] digits = upperCase ? UPPER_CASE_DIGITS : LOWER_CASE_DIGITS;
        return new String(new char[] {digits[(b >> 4) & 0xf], digits[b & 0xf]});
    }
}
