package com.draratro.scalar.lib.log.logcollector;

/**
 * exception for log database
 *
 */
public class LogDatabaseException extends Exception {

    /**
     * construction
     */
    public LogDatabaseException() {
    }

    /**
     * construction with message
     * @param message message
     */
    public LogDatabaseException(String message) {
        // The message becomes the exception's detail message.
        super(message);
    }

}
