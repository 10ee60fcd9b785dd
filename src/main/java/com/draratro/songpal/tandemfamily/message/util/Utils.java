/*
 * Keeps an int's low 8 bits as a byte, so 300 becomes 44.
 */
package com.draratro.songpal.tandemfamily.message.util;

public class Utils {
    public static byte toByte(final int value) {
        return (byte) (value & 0x000000FF);
    }
}
