/*
 * Wraps android.util.Log so every message, errors included, is dropped unless the "huey" tag is
 * loggable at VERBOSE. That test runs once, when the class loads, so changing the log level later
 * has no effect until the class is loaded again. Each method forwards its tag, message and
 * throwable to the android.util.Log method of the same name.
 */
package com.draratro.huey.dlna;

/**
 * Utility class for Log.
 */
public class Log {

    /**
     * @hide
     */
    public static final boolean DEBUG = android.util.Log.isLoggable("huey",
            android.util.Log.VERBOSE);

    /**
     * @hide
     */
    public static void d(String tag, String msg) {
        // The same DEBUG gate guards every level here, so errors and warnings are dropped just
        // like debug output when it is false.
        if (DEBUG) {
            android.util.Log.d(tag, msg);
        }
    }

    /**
     * @hide
     */
    public static void e(String tag, String msg) {
        if (DEBUG) {
            android.util.Log.e(tag, msg);
        }
    }

    /**
     * @hide
     */
    public static void i(String tag, String msg) {
        if (DEBUG) {
            android.util.Log.i(tag, msg);
        }
    }

    /**
     * @hide
     */
    public static void v(String tag, String msg) {
        if (DEBUG) {
            android.util.Log.v(tag, msg);
        }
    }

    /**
     * @hide
     */
    public static void w(String tag, String msg) {
        if (DEBUG) {
            android.util.Log.w(tag, msg);
        }
    }

    /**
     * @hide
     */
    public static void d(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            android.util.Log.d(tag, msg, tr);
        }
    }

    /**
     * @hide
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            android.util.Log.e(tag, msg, tr);
        }
    }

    /**
     * @hide
     */
    public static void i(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            android.util.Log.i(tag, msg, tr);
        }
    }

    /**
     * @hide
     */
    public static void v(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            android.util.Log.v(tag, msg, tr);
        }
    }

    /**
     * @hide
     */
    public static void w(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            android.util.Log.w(tag, msg, tr);
        }
    }
}
