package com.draratro.csx.bda.sdpcore;

import com.draratro.csx.bda.actionlog.internal.logger.ActionLogUtilLogger;
import com.draratro.csx.bda.actionlog.internal.util.CheckUtils;

/**
 * Manager for SDK common options
 */
public class SdkOptions {

    public enum LogLevel {
        // With the internal usual log module
        VERBOSE,
        DEBUG,
        INFO,
        WARN,
        ERROR,
        SILENT // Output nothing
    }

    /**
     * Each level maps to the console level of the same name; SILENT falls through the switch to
     * the final return.
     */
    private static com.draratro.csx.bda.actionlog.tool.consolelogger.LogLevel toConsoleLogLevel(LogLevel logLevel) {
        switch (logLevel) {
            case VERBOSE: return com.draratro.csx.bda.actionlog.tool.consolelogger.LogLevel.VERBOSE;
            case DEBUG:   return com.draratro.csx.bda.actionlog.tool.consolelogger.LogLevel.DEBUG;
            case INFO:    return com.draratro.csx.bda.actionlog.tool.consolelogger.LogLevel.INFO;
            case WARN:    return com.draratro.csx.bda.actionlog.tool.consolelogger.LogLevel.WARN;
            case ERROR:   return com.draratro.csx.bda.actionlog.tool.consolelogger.LogLevel.ERROR;
        }
        return com.draratro.csx.bda.actionlog.tool.consolelogger.LogLevel.SILENT;
    }

    /**
     * Set the debug log output level with the internal usual log module
     *
     * @param logLevel the internal use log level for debug
     */
    public static void setLogLevel(LogLevel logLevel) {
        // Checked first because switching on a null enum throws NullPointerException.
        CheckUtils.checkNotNull(logLevel, "logLevel");
        ActionLogUtilLogger.getInstance().setLevel(toConsoleLogLevel(logLevel));
    }
}
