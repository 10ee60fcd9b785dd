package com.draratro.scalar.lib.log.logcollector;

/**
 * Sender interface providing the function to transmit logs from LogCollector.
 * Please implement this interface to perform sending operations.
 *
 */
public interface Sender {
    /**
     * Sends the log.
     * @param logs String that holds logs.
     * @return the result of the sending for {@link LogCollector} to use.
     */
    SendResult send(String logs);
}
