package com.draratro.songpal.tandemfamily;

/**
 * An exception thrown when a socket cannot connect.
 */
public final class SocketConnectionException extends Exception {
    /**
     * Carries only a message; no cause is kept.
     */
    public SocketConnectionException(String msg) {
        super(msg);
    }
}
