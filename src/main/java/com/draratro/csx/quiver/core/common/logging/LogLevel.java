package com.draratro.csx.quiver.core.common.logging;

/**
 * Log levels of the Quiver loggers, from the most to the least verbose.
 */
public enum LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    SILENT
}
