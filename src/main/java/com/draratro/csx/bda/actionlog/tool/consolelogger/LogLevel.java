package com.draratro.csx.bda.actionlog.tool.consolelogger;

/**
 * Console log levels, from the most to the least verbose. AndroidLog compares them by this order.
 */
public enum LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    SILENT
}
