package com.draratro.tvsideview.calacl;

/**
 * Thrown when a step of bringing the enclave up fails, so it cannot reach the initialized state.
 */
public class StateTransitionException extends Exception {
    private static final long serialVersionUID = 1L;

    public StateTransitionException(String message) {
        super(message);
    }
}
