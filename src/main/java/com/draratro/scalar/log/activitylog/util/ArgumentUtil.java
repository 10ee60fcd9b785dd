/*
 * Throws IllegalArgumentException if any passed object is null, using the given message or a
 * default one when the message is null. With no objects passed, it simply returns.
 */
package com.draratro.scalar.log.activitylog.util;

public class ArgumentUtil {
    public static void checkNotNull(String errMessage, Object... objs) {
        String finalErrMessage = errMessage;
        if (finalErrMessage == null) {
            finalErrMessage = "Object Cannot be null";
        }
        for (Object obj : objs) {
            if (obj == null) {
                throw new IllegalArgumentException(finalErrMessage);
            }
        }
    }
}
