/*
 * Toggles a one-byte sequence number between 0 and 1.
 */
package com.draratro.songpal.tandemfamily.message.util;

public final class SequenceNumber {
    public static byte flip(byte sequenceNumber) {
        return (byte) (1 - sequenceNumber);
    }
}
