package com.draratro.songpal.util;

import java.text.NumberFormat;

/**
 * String helpers that also run off Android (they do not use android.text.TextUtils).
 */
public final class TextUtils {

    private TextUtils() {
    }

    /**
     * @return true if the string is null or has length 0.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * @return true if any of the strings is null or empty.
     */
    public static boolean isAnyEmpty(CharSequence... strs) {
        for (CharSequence str : strs) {
            if (isEmpty(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if both are null, or both have the same characters.
     */
    public static boolean equals(CharSequence a, CharSequence b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.toString().equals(b.toString());
    }

    /**
     * @return the decimal value of the string, or 0 if it is null or not a number.
     */
    public static int parseInt(String str) {
        if (str == null) {
            return 0;
        }
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * @return the string, or "" for null.
     */
    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    /**
     * @return the number as text, or "" for null.
     */
    public static String toDisplayString(Integer number) {
        return number == null ? "" : String.valueOf(number);
    }

    /**
     * Formats a decimal number string with the grouping of the default locale ("12345" to "12,345").
     * A string that is not a whole number is returned as it is.
     */
    public static String formatNumber(String number) {
        if (isEmpty(number)) {
            return number;
        }
        try {
            return NumberFormat.getIntegerInstance().format(Long.parseLong(number.trim()));
        } catch (NumberFormatException e) {
            return number;
        }
    }
}
