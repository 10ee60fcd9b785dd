/*
 * Accepts a name, sent and received hex strings and close calls, and discards all of them.
 */
package com.draratro.songpal.tandemfamily.debug;

public class TandemCommunicationLogger {

    public TandemCommunicationLogger(String name) {
    }

    public void close() {
        // Noop
    }

    public void logSent(String hexFormat) {
        // Noop
    }

    public void logReceived(String hexFormat) {
        // Noop
    }
}
