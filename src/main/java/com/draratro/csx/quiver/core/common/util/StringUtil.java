/*
 * Treats null and zero-length strings alike; a string of only whitespace counts as non-empty.
 */
package com.draratro.csx.quiver.core.common.util;

public class StringUtil {
    public static boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }
}
