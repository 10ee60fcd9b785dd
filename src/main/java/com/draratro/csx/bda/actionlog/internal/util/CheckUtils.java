package com.draratro.csx.bda.actionlog.internal.util;

import java.util.regex.Pattern;

/**
 * Argument and state checks. Each throws with the given name in its message and otherwise returns
 * the checked value, so it can wrap an assignment.
 */
public final class CheckUtils {

    private CheckUtils() {
    }

    public static <T> T checkNotNull(T value, String name) {
        if (value == null) {
            throw new NullPointerException(name + " must not be null");
        }
        return value;
    }

    public static String checkNotEmpty(String value, String name) {
        if (StringUtils.isEmpty(value)) {
            throw new IllegalArgumentException(name + " must not be empty");
        }
        return value;
    }

    public static void checkState(boolean state, String message) {
        if (!state) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * A null value passes only when nullable is true; any other value must match the whole pattern.
     */
    public static String checkPattern(String value, String pattern, boolean nullable, String name) {
        if (value == null) {
            if (nullable) {
                return null;
            }
            throw new IllegalArgumentException(name + " must not be null");
        }
        if (!Pattern.matches(pattern, value)) {
            throw new IllegalArgumentException(name + " does not match " + pattern + ": " + value);
        }
        return value;
    }

    public static int checkRange(int value, int min, int max, String name) {
        if (value < min || value > max) {
            throw new IllegalArgumentException(name + " is out of range [" + min + ", " + max + "]: " + value);
        }
        return value;
    }
}
