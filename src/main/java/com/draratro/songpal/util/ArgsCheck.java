package com.draratro.songpal.util;

/**
 * Argument checks that throw {@link IllegalArgumentException} when an argument is not acceptable.
 */
public final class ArgsCheck {

    private ArgsCheck() {
    }

    /**
     * @throws IllegalArgumentException if any of the arguments is null.
     */
    public static void notNull(Object... args) {
        if (args == null) {
            throw new IllegalArgumentException("Argument is null");
        }
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null) {
                throw new IllegalArgumentException("Argument " + i + " is null");
            }
        }
    }

    /**
     * @throws IllegalArgumentException if the value is negative.
     */
    public static void checkNonNegative(long value) {
        if (value < 0) {
            throw new IllegalArgumentException("Negative argument: " + value);
        }
    }
}
