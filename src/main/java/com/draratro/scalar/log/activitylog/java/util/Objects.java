/*
 * Returns the text "null" for a null reference, and otherwise the object's own toString result.
 */
package com.draratro.scalar.log.activitylog.java.util;

public final class Objects {
    public static String toStringOrNull(Object o) {
        return o == null ? "null" : o.toString();
    }
}
