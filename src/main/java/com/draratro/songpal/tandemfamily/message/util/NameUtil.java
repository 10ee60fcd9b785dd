/*
 * Writes a name into a message buffer as a length byte followed by the name's bytes, truncated to
 * a maximum size. A helper copies a slice of a byte array.
 */
package com.draratro.songpal.tandemfamily.message.util;

import java.io.ByteArrayOutputStream;

public final class NameUtil {
    public static void writeSlice(int start, int count, byte[] buf, ByteArrayOutputStream bos) {
        // Nothing is written when count is zero or negative.
        if (count > 0) {
            bos.write(buf, start, count);
        }
    }

    /**
     * @param maxSize
     *            バイト数の最大サイズ(Length octetを含まない)
     * @param name
     *            MBS文字列, maxSizeに収まるだけ出力される
     */
    public static void writeName(ByteArrayOutputStream bos, String name, int maxSize) {
        // getBytes uses the platform default charset, and the size is counted in bytes, not
        // characters.
        final byte[] nameBytes = name.getBytes();
        final ByteArrayOutputStream nameOs = new ByteArrayOutputStream();
        for (byte b : nameBytes) {
            nameOs.write(b);
        }
        // An empty name writes the single byte 0, and 1 to maxSize bytes write their count then
        // all bytes. A longer name writes maxSize then its first maxSize bytes, so "abcdef" with
        // maxSize 4 gives 04 61 62 63 64.
        if (nameOs.size() == 0) {
            // 「No name」
            bos.write(0);
        } else if ((nameOs.size() >= 1) && (nameOs.size() <= maxSize)) {
            bos.write(nameOs.size());
            bos.write(nameOs.toByteArray(), 0, nameOs.size());
        } else {
            // nameOs > maxSizeのとき
            byte length = Utils.toByte(maxSize);
            bos.write(length);
            bos.write(nameOs.toByteArray(), 0, maxSize);
        }
    }
}
