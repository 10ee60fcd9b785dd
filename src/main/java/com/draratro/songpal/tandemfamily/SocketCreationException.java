package com.draratro.songpal.tandemfamily;

/**
 * An exception thrown when a socket connection cannot be created.
 */
public final class SocketCreationException extends Exception {
    /**
     * Carries only a message; no cause is kept.
     */
    public SocketCreationException(String msg) {
        super(msg);
    }
}
