package com.draratro.songpal.util;

/**
 * Thrown when a blocking method that must not run on the main (UI) thread is called from it.
 */
public class MainThreadOperationForbiddenException extends IllegalStateException {

    private static final long serialVersionUID = 1L;

    public MainThreadOperationForbiddenException() {
        super("Called on the main thread");
    }
}
