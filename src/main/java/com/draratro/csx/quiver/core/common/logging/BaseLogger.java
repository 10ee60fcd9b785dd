/*
 * Filters messages by a shared minimum level before formatting them and writing them to the
 * Android log. Each level method checks isLoggable before formatting, so suppressed messages cost
 * no formatting.
 */
package com.draratro.csx.quiver.core.common.logging;

import android.util.Log;

/**
 * A level-filtered logger over android.util.Log. Messages are format strings with arguments;
 * they are formatted only when the level lets them through.
 */
public abstract class BaseLogger {

    /**
     * volatile, so a level set on one thread is seen by logging calls on others; INFO until
     * changed.
     */
    private volatile LogLevel logLevel = LogLevel.INFO;

    public LogLevel getLogLevel() {
        return logLevel;
    }

    /**
     * A null level leaves the current one.
     */
    public void setLogLevel(LogLevel logLevel) {
        if (logLevel != null) {
            this.logLevel = logLevel;
        }
    }

    private boolean isLoggable(LogLevel level) {
        // Enum order sets the threshold: with WARN set, debug is dropped while warn and error
        // pass; SILENT blocks every level.
        return logLevel != LogLevel.SILENT && level.compareTo(logLevel) >= 0;
    }

    private static String format(String format, Object... args) {
        // Without args the text is used verbatim, so a literal % in a plain message is not parsed
        // as a format.
        return args == null || args.length == 0 ? format : String.format(format, args);
    }

    public void verbose(String tag, String format, Object... args) {
        if (isLoggable(LogLevel.VERBOSE)) {
            Log.v(tag, format(format, args));
        }
    }

    public void debug(String tag, String format, Object... args) {
        if (isLoggable(LogLevel.DEBUG)) {
            Log.d(tag, format(format, args));
        }
    }

    public void info(String tag, String format, Object... args) {
        if (isLoggable(LogLevel.INFO)) {
            Log.i(tag, format(format, args));
        }
    }

    public void warn(String tag, String format, Object... args) {
        if (isLoggable(LogLevel.WARN)) {
            Log.w(tag, format(format, args));
        }
    }

    public void error(String tag, String format, Object... args) {
        if (isLoggable(LogLevel.ERROR)) {
            Log.e(tag, format(format, args));
        }
    }
}
