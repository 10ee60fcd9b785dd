package com.draratro.songpal.util;

/**
 * Argument checks that answer instead of throwing: the caller decides what to skip.
 */
public final class SafeArgsCheck {

    private SafeArgsCheck() {
    }

    /**
     * @return true if no argument is null.
     */
    public static boolean allNotNull(Object... args) {
        if (args == null) {
            return false;
        }
        for (Object arg : args) {
            if (arg == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return true if the id is set (ids start at 0; -1 stands for none).
     */
    public static boolean isValid(long id) {
        return id >= 0;
    }
}
