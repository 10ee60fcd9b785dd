/*
 * Encodes a string as UTF-8 and caps the result at a byte length.
 */
package com.draratro.songpal.ble.client.util;

import java.nio.charset.Charset;

/**
 * Utility class for Strings.
 */
public class StringWriter {

    /**
     * Example: "abcdef" with length 4 gives the bytes of "abcd". A string at or under the limit is
     * returned as encoded.
     */
    public static byte[] toBytesTruncated(String mName, int length) {
        byte[] result = mName.getBytes(Charset.forName("UTF-8"));
        if (result.length > length) {
            byte[] array = new byte[length];
            System.arraycopy(result, 0, array, 0, length);
            result = array;
        }
        return result;
    }

}
