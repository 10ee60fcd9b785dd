/*
 * Sends messages to android.util.Log, dropping any call whose level falls below the logger's
 * threshold. Each warn, error, info, verbose and debug method checks its own fixed level with
 * isLoggable before writing, and setLevel keeps the threshold at INFO or higher.
 */
package com.draratro.csx.bda.actionlog.tool.consolelogger;

import android.util.Log;

public abstract class AndroidLog implements ILog {
    private static final LogLevel defaultLevel = LogLevel.INFO;

    /**
     * Threshold shared by every log method; it is package-private, so code in this package can
     * assign it without the clamp in setLevel.
     */
    LogLevel level = defaultLevel;

    /**
     * A message level passes when it compares equal to or after the threshold in LogLevel's
     * ordering.
     */
    private boolean isLoggable(LogLevel level) {
        return level.compareTo(this.level) >= 0;
    }

    @Override
    public void warn(String tag, String description) {
        if (isLoggable(LogLevel.WARN))
            Log.w(tag, description);
    }

    @Override
    public void error(String tag, String description) {
        if (isLoggable(LogLevel.ERROR))
            Log.e(tag, description);
    }

    @Override
    public void info(String tag, String description) {
        if (isLoggable(LogLevel.INFO))
            Log.i(tag, description);
    }

    @Override
    public void verbose(String tag, String description) {
        if (isLoggable(LogLevel.VERBOSE))
            Log.v(tag, description);
    }

    @Override
    public void debug(String tag, String description) {
        if (isLoggable(LogLevel.DEBUG))
            Log.d(tag, description);
    }

    @Override
    public void warn(String tag, String description, Throwable throwable) {
        if (isLoggable(LogLevel.WARN))
            Log.w(tag, description, throwable);
    }

    @Override
    public void error(String tag, String description, Throwable throwable) {
        if (isLoggable(LogLevel.ERROR))
            Log.e(tag, description, throwable);
    }

    @Override
    public void verbose(String tag, String description, Throwable throwable) {
        if (isLoggable(LogLevel.VERBOSE))
            Log.v(tag, description, throwable);
    }

    @Override
    public void debug(String tag, String description, Throwable throwable) {
        if (isLoggable(LogLevel.DEBUG))
            Log.d(tag, description, throwable);
    }

    @Override
    public void info(String tag, String description, Throwable throwable) {
        if (isLoggable(LogLevel.INFO))
            Log.i(tag, description, throwable);
    }

    public LogLevel getLevel() {
        return level;
    }

    /**
     * A null level is ignored. A level ordered before INFO is replaced by INFO, so asking for a
     * lower threshold leaves the logger at INFO.
     */
    public void setLevel(LogLevel level) {
        if (level != null) {
            if (level.compareTo(defaultLevel) >= 0) {
                this.level = level;
            } else {
                this.level = defaultLevel;
            }
        }
    }
}
