package com.draratro.csx.bda.actionlog.tool.consolelogger;

import android.util.Log;

/**
 * Level filter over android.util.Log; subclasses supply nothing else.
 */
public abstract class AndroidLog implements ILog {
    private static final LogLevel defaultLevel = LogLevel.INFO;

    /**
     * Starts at INFO, so DEBUG and VERBOSE output stays hidden until the level is changed.
     */
    LogLevel level = defaultLevel;

    /**
     * A message passes when its level is at or after the current level in LogLevel order.
     */
    private boolean isLoggable(LogLevel level) {
        return level.compareTo(this.level) >= 0;
    }

    @Override
    public void warn(String tag, String s) {
        if (isLoggable(LogLevel.WARN))
            Log.w(tag, s);
    }

    @Override
    public void error(String tag, String s) {
        if (isLoggable(LogLevel.ERROR))
            Log.e(tag, s);
    }

    @Override
    public void info(String tag, String s) {
        if (isLoggable(LogLevel.INFO))
            Log.i(tag, s);
    }

    @Override
    public void verbose(String tag, String s) {
        if (isLoggable(LogLevel.VERBOSE))
            Log.v(tag, s);
    }

    @Override
    public void debug(String tag, String s) {
        if (isLoggable(LogLevel.DEBUG))
            Log.d(tag, s);
    }

    @Override
    public void warn(String tag, String s, Throwable throwable) {
        if (isLoggable(LogLevel.WARN))
            Log.w(tag, s, throwable);
    }

    @Override
    public void error(String tag, String s, Throwable throwable) {
        if (isLoggable(LogLevel.ERROR))
            Log.e(tag, s, throwable);
    }

    @Override
    public void verbose(String tag, String s, Throwable throwable) {
        if (isLoggable(LogLevel.VERBOSE))
            Log.v(tag, s, throwable);
    }

    @Override
    public void debug(String tag, String s, Throwable throwable) {
        if (isLoggable(LogLevel.DEBUG))
            Log.d(tag, s, throwable);
    }

    @Override
    public void info(String tag, String s, Throwable throwable) {
        if (isLoggable(LogLevel.INFO))
            Log.i(tag, s, throwable);
    }

    public LogLevel getLevel() {
        return level;
    }

    /**
     * A null level is ignored. A level ordered before INFO is raised to INFO, so the filter can
     * never be lower than the default.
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
