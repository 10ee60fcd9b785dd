package com.draratro.csx.enclave.util;

/**
 * String helpers of the Enclave SDK.
 */
public final class StringUtil {
    private StringUtil() {
    }

    /**
     * Null counts as empty.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
