/*
 * Static logging front that forwards debug, info, warn, error and verbose messages to
 * Log.getLogger(), but only when the fixed threshold lets that level through.
 */
package com.draratro.csx.enclave.common;

import com.draratro.csx.enclave.client.consolelog.Log;

public class CommonLog {

    /**
     * Threshold for all messages; no method here changes it.
     */
    private static Log.Level level = Log.Level.SUPPRESS;

    public static void debug(String tag, String message) {
        if (isEnabled(Log.Level.DEBUG)) {
            Log.getLogger().debug(tag, message);
        }
    }

    public static void error(String tag, String message) {
        if (isEnabled(Log.Level.ERROR)) {
            Log.getLogger().error(tag, message);
        }
    }

    public static void info(String tag, String message) {
        if (isEnabled(Log.Level.INFO)) {
            Log.getLogger().info(tag, message);
        }
    }

    private static boolean isEnabled(Log.Level target) {
        // Enum compareTo follows declaration order, so a target passes when it is declared at or
        // after the threshold. For example, a threshold declared third and a target declared fifth
        // give a negative result, and the message is logged.
        return level.compareTo(target) <= 0;
    }

    public static void verbose(String tag, String message) {
        if (isEnabled(Log.Level.VERBOSE)) {
            Log.getLogger().verbose(tag, message);
        }
    }

    public static void warn(String tag, String message) {
        if (isEnabled(Log.Level.WARN)) {
            Log.getLogger().warning(tag, message);
        }
    }
}
