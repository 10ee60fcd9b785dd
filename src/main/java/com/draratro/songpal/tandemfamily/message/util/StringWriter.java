/*
 * Writes a string's default-charset bytes into a buffer, with or without a leading one-byte
 * length, truncated to a maximum byte count.
 */
package com.draratro.songpal.tandemfamily.message.util;

import java.io.ByteArrayOutputStream;

public class StringWriter {
    public static void writeLengthPrefixedString(String stringArg, ByteArrayOutputStream bos, int maxLength) {
        final byte[] stringBytes = stringArg.getBytes();
        final ByteArrayOutputStream nameOs = new ByteArrayOutputStream();
        for (byte b : stringBytes) {
            nameOs.write(b);
        }
        // A longer string writes maxLength then its first maxLength bytes, so "hello" with
        // maxLength 3 gives 03 68 65 6c. An empty string writes just 0.
        if (nameOs.size() > maxLength) {
            bos.write(maxLength);
            bos.write(nameOs.toByteArray(), 0, maxLength);
        } else {
            bos.write(nameOs.size());
            bos.write(nameOs.toByteArray(), 0, nameOs.size());
        }
    }

    public static void writeTruncatedString(String name, ByteArrayOutputStream bos, int maxLenght) {
        final byte[] nameBytes = name.getBytes();
        final ByteArrayOutputStream nameOs = new ByteArrayOutputStream();
        for (byte b : nameBytes) {
            nameOs.write(b);
        }
        // No length byte is written here; only min(size, maxLenght) bytes are copied.
        bos.write(nameOs.toByteArray(), 0, Math.min(nameOs.size(), maxLenght));
    }
}
