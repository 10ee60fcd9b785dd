package com.draratro.csx.bda.actionlog.exception;

/**
 * Generic exception to indicate error occurred while using the ActionLog UtilAPI.
 * This can be caused by various errors by users of the library.
 */
public class ActionLogException extends Exception {
    /**
     * A checked exception, so callers of methods declaring it must catch or rethrow it.
     */
    public ActionLogException(String message, Throwable cause) {
        super(message, cause);
    }

    public ActionLogException(String message) {
        super(message);
    }
}
