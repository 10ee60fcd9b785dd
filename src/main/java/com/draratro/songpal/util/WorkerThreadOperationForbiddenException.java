package com.draratro.songpal.util;

/**
 * Thrown when a method that must run on the main (UI) thread is called from another thread.
 */
public class WorkerThreadOperationForbiddenException extends IllegalStateException {

    private static final long serialVersionUID = 1L;

    public WorkerThreadOperationForbiddenException() {
        super("Called off the main thread");
    }
}
