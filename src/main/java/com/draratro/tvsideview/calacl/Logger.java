/*
 * Logging wrapper over android.util.Log that adds the "[CALACL] " prefix. It prints nothing until
 * setEnabled(true) is called, because it starts disabled.
 */
package com.draratro.tvsideview.calacl;

import android.util.Log;

public class Logger {
    /**
     * Static, so one switch covers every caller in the package.
     */
    static boolean enabled = false;

    static void logError(String tag, Throwable e) {
        if (enabled) {
            // Passes the throwable on, so Log prints its stack trace.
            Log.e(tag, "[CALACL] ", e);
        }
    }

    static void logInfo(String tag, String msg) {
        if (enabled) {
            Log.i(tag, "[CALACL] " + msg);
        }
    }

    static void logVerbose(String tag, String msg) {
        if (enabled) {
            Log.v(tag, "[CALACL] " + msg);
        }
    }

    static void logDebug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, "[CALACL] " + msg);
        }
    }

    public static void setEnabled(boolean isEnabled) {
        Logger.enabled = isEnabled;
    }
}
