package com.draratro.csx.bda.actionlog.internal.util;

/**
 * String helpers that treat null as a valid input.
 */
public class StringUtils {
    /**
     * Returns whether the string is empty.
     * 
     * @param string
     * @return
     */
    public static boolean isEmpty(final String string) {
        // Null counts as empty; a string of spaces does not.
        return string == null || string.length() == 0;
    }
}
