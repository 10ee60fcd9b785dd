package com.draratro.songpal.app.util;

public class StringFilterUtil {

    public static boolean isPrintableAscii(String value) {
        if (value == null) {
            return false;
        }
        return value.matches("[\\u0009\\u0020-\\u007E]+");
    }
}
