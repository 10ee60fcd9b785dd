/*
 * Each level method returns at once while isEnabled is false. Otherwise it reads debugLog once and
 * sends the message there if one is set, or else to the android.util.Log call of the same level
 * with the caller's tag.
 */
package com.draratro.scalar.webapi.client;

import android.util.Log;

/**
 * The scalar client's log: off unless enableLogOutput(true), then written to Android's log, or to
 * a DebugLog set with setDebugLog.
 */
public final class ScalarLogger {

    private static final String DEFAULT_TAG = "ScalarClient";

    /** Read before building a costly message; set through enableLogOutput. */
    public static volatile boolean isEnabled = false;

    private static volatile DebugLog debugLog;

    private ScalarLogger() {
    }

    public static void enableLogOutput(boolean enable) {
        isEnabled = enable;
    }

    /**
     * Passing null sends output back to Android's log.
     */
    public static void setDebugLog(DebugLog log) {
        debugLog = log;
    }

    public static void d(String tag, String msg) {
        if (!isEnabled) return;
        // Read into a local, so a concurrent setDebugLog(null) between the check and the call
        // cannot leave a null to call on.
        DebugLog log = debugLog;
        if (log != null) log.d(tag, msg); else Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (!isEnabled) return;
        DebugLog log = debugLog;
        if (log != null) log.e(tag, msg); else Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (!isEnabled) return;
        DebugLog log = debugLog;
        if (log != null) log.i(tag, msg); else Log.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        if (!isEnabled) return;
        DebugLog log = debugLog;
        if (log != null) log.v(tag, msg); else Log.v(tag, msg);
    }

    /**
     * Logs under DEFAULT_TAG through the two-argument v, so the same enabled check applies.
     */
    public static void v(String msg) {
        v(DEFAULT_TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (!isEnabled) return;
        DebugLog log = debugLog;
        if (log != null) log.w(tag, msg); else Log.w(tag, msg);
    }

    public static void stackTrace(Throwable tr) {
        // A null throwable is skipped. Without a DebugLog, the trace goes to Android's log at warn
        // level under DEFAULT_TAG.
        if (!isEnabled || tr == null) return;
        DebugLog log = debugLog;
        if (log != null) log.printStackTrace(tr); else Log.w(DEFAULT_TAG, tr);
    }
}
