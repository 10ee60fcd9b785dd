package com.draratro.songpal.util;

/**
 * Thrown by a waiter when the operation it waits for reported an error instead of a result.
 */
public class FaultedException extends Exception {

    private static final long serialVersionUID = 1L;

    private final Object error;

    public FaultedException(Object error) {
        super("Faulted: " + error);
        this.error = error;
    }

    /**
     * @return the error the operation reported (for example an error code).
     */
    public Object getError() {
        return error;
    }
}
