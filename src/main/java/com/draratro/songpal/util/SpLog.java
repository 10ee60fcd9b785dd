/*
 * Filters log messages and writes them to the Android log. Each public method fixes a priority and
 * hands its arguments to write, which compares that priority with the shared level, adds the
 * throwable's stack trace when there is one, and puts defaults in place of a null message or tag.
 */
package com.draratro.songpal.util;

import android.util.Log;

/**
 * The app's log. Every message goes to the Android log under the caller's tag, when its level is
 * at or above the level set with {@link #setLevel(int)} (Log.DEBUG until set).
 */
public final class SpLog {

    /**
     * Volatile, so a level set by setLevel on one thread is seen by logging threads without
     * locking; at the Log.DEBUG default, verbose messages are dropped.
     */
    private static volatile int level = Log.DEBUG;

    private SpLog() {
    }

    /**
     * Sets the lowest level that is written (Log.VERBOSE ... Log.ASSERT; Log.ASSERT + 1 writes nothing).
     */
    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static boolean isLoggable(int priority) {
        // Uses the same test as write, so a caller can check it before building a costly message;
        // with the level at Log.INFO, isLoggable(Log.DEBUG) is false.
        return priority >= level;
    }

    public static void verbose(String tag, String message) {
        write(Log.VERBOSE, tag, message, null);
    }

    public static void verbose(String tag, String message, Throwable throwable) {
        write(Log.VERBOSE, tag, message, throwable);
    }

    public static void debug(String tag, String message) {
        write(Log.DEBUG, tag, message, null);
    }

    public static void debug(String tag, String message, Throwable throwable) {
        write(Log.DEBUG, tag, message, throwable);
    }

    public static void info(String tag, String message) {
        write(Log.INFO, tag, message, null);
    }

    public static void info(String tag, String message, Throwable throwable) {
        write(Log.INFO, tag, message, throwable);
    }

    public static void warn(String tag, String message) {
        write(Log.WARN, tag, message, null);
    }

    public static void warn(String tag, Throwable throwable) {
        // String.valueOf makes the message "null" for a null throwable, and then no stack trace is
        // added.
        write(Log.WARN, tag, String.valueOf(throwable), throwable);
    }

    public static void warn(String tag, String message, Throwable throwable) {
        write(Log.WARN, tag, message, throwable);
    }

    public static void error(String tag, String message) {
        write(Log.ERROR, tag, message, null);
    }

    public static void error(String tag, Throwable throwable) {
        write(Log.ERROR, tag, String.valueOf(throwable), throwable);
    }

    public static void error(String tag, String message, Throwable throwable) {
        write(Log.ERROR, tag, message, throwable);
    }

    /**
     * Writes a caught exception with its stack trace (at WARN level).
     */
    public static void logException(String tag, Throwable throwable) {
        // Writes the same as warn(tag, throwable).
        write(Log.WARN, tag, String.valueOf(throwable), throwable);
    }

    public static void logException(String tag, String message, Throwable throwable) {
        write(Log.WARN, tag, message, throwable);
    }

    private static void write(int priority, String tag, String message, Throwable throwable) {
        // A message below the level returns here, before any string is built.
        if (priority < level) {
            return;
        }
        String text = message == null ? "null" : message;
        if (throwable != null) {
            // The stack trace follows the message after a line break, so both go out as one log
            // entry.
            text = text + '\n' + Log.getStackTraceString(throwable);
        }
        // A null tag is written under "SongPal".
        Log.println(priority, tag == null ? "SongPal" : tag, text);
    }
}
