/*
 * Gates the activity log's output. Each level method checks one static flag and, when it is set,
 * passes the tag and message to the android.util.Log call of that level.
 */
package com.draratro.scalar.log.activitylog.util;

import android.util.Log;

/**
 * The activity log's own log output, to Android's log. On unless setEnabled(false); the app's
 * AppConfig turns it off.
 */
public final class DevLog {

    /**
     * Volatile, so a change made on one thread reaches callers on others.
     */
    private static volatile boolean enabled = true;

    private DevLog() {
    }

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static void verbose(String tag, String msg) {
        if (enabled) Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (enabled) Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (enabled) Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (enabled) Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        if (enabled) Log.e(tag, msg);
    }

    /**
     * Written at warn level with the throwable's stack trace and no message text.
     */
    public static void logException(String tag, Throwable e) {
        if (enabled) Log.w(tag, e);
    }
}
