/*
 * Static relay that forwards exception, info and debug messages to one shared DebugLog. Every call
 * does nothing until setLogger supplies a non-null logger, and setLogger(null) turns forwarding
 * off again.
 */
package com.draratro.scalar.lib.log.util;

import com.draratro.scalar.lib.log.logcollector.DebugLog;

/**
 * <p>
 * ログをDevice Implementation側で受け取るためのユーティリティ
 * </p>
 */
public class ShowDebugLog
{
    private static DebugLog logger = null;

    public static void setLogger(DebugLog logger) {
        ShowDebugLog.logger = logger;
    }

    public static void logException(Exception e) {
        if (logger != null) {
            logger.logException(e);
        }
    }

    public static void logInfo(String tag, String message) {
        // Forwarded to the logger at error level.
        if (logger != null) {
            logger.logError(tag, message);
        }
    }

    public static void logDebug(String tag, String message) {
        if (logger != null) {
            logger.logDebug(tag, message);
        }
    }
}
