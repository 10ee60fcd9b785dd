/*
 * Static logging front that forwards messages to one settable Logger and prefixes each message
 * with a fixed finder tag. Nothing is written until setLogger supplies a sink. Verbose output also
 * needs setVerbose(true). The enabled flag starts true and nothing here changes it. The
 * one-argument overloads fall back to a default tag.
 */
package com.draratro.scalar.webapi.lib.devicefinder;

public final class DFLogger {
    private static Logger logger;
    private static boolean verbose;
    private static boolean enabled = true;

    static void logDebug(String logTag, String msg) {
        if (enabled && logger != null) {
            logger.debug(logTag, "[UpnpDeviceFinder] " + msg);
        }
    }

    static void logVerbose(String msg) {
        logVerbose("UpnpDeviceFinder", msg);
    }

    static void logVerbose(String logTag, String msg) {
        // Verbose output needs all three conditions; the other levels ignore the verbose flag.
        if (verbose && enabled && logger != null) {
            logger.verbose(logTag, "[UpnpDeviceFinder] " + msg);
        }
    }

    static void logInfo(String logTag, String msg) {
        if (enabled && logger != null) {
            logger.info(logTag, "[UpnpDeviceFinder] " + msg);
        }
    }

    static void logWarning(String logTag, String msg) {
        if (enabled && logger != null) {
            logger.warning(logTag, "[UpnpDeviceFinder] " + msg);
        }
    }

    static void logError(String msg) {
        logError("UpnpDeviceFinder", msg);
    }

    static void logError(String logTag, String msg) {
        if (enabled && logger != null) {
            logger.error(logTag, "[UpnpDeviceFinder] " + msg);
        }
    }

    /**
     * Sets {@link Logger}
     * This method set the the logger.
     *
     * @param logger Instance of logger to use
     */
    public static void setLogger(Logger logger) {
        // Passing null silences all output, because every log method checks for a null logger.
        DFLogger.logger = logger;
    }

    /**
     * Enables or disables verbose logging.
     *
     * @param verbose If log level shouldn't be verbose, set false.
     */
    public static void setVerbose(boolean verbose) {
        DFLogger.verbose = verbose;
    }
}
