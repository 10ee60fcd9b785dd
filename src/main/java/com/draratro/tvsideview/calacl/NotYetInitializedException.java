package com.draratro.tvsideview.calacl;

/**
 * Thrown when a client is asked for while the enclave is not initialized.
 */
public class NotYetInitializedException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public NotYetInitializedException() {
        super("Enclave is not initialized yet");
    }
}
