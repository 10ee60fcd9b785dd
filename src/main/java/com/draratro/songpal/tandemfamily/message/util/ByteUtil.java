/*
 * Byte helpers for building and reading message payloads: they split an array into fixed-size
 * pieces, read a string with a one-byte length prefix, parse hex text into bytes, and append
 * 16-bit and 32-bit values to a ByteArrayOutputStream. Every method is static and keeps no state.
 */
package com.draratro.songpal.tandemfamily.message.util;

import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.Utf8;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ByteUtil {

    public static List<byte[]> splitIntoChunks(byte[] source, int size) {
        // =RoundUp(RemainLen/PacketSize,1)
        if (size <= 0)
            throw new IllegalArgumentException("Illegal maxSize !!");

        // This is the ceiling of length over size. A 10-byte source with size 4 gives 3 chunks of
        // 4, 4 and 2 bytes, and an empty source gives an empty list.
        final int nChunk = (source.length % size == 0)
                ? source.length / size
                : source.length / size + 1; // 余りがあるとき

        final List<byte[]> chunkList = new ArrayList<byte[]>();
        int remainSize = source.length;
        for (int idx = 0; idx < nChunk; idx++) {
            final int thisChunkSize = (remainSize >= size) ? size : remainSize;
            final byte[] chunk = Arrays.copyOfRange(source, idx * size, idx * size + thisChunkSize);
            chunkList.add(chunk);
            remainSize = remainSize - thisChunkSize;
        }

        return chunkList;
    }

    public static String readLengthPrefixedUtf8(byte[] source, int offset, int maxSize) {
        final int lenOffest = offset;
        final int restOffest = offset + 1;

        // At least the length byte and one byte after it must exist, otherwise the result is
        // empty.
        if (restOffest >= source.length) {
            return "";
        }

        // The length byte is read unsigned (0 to 255) and capped at maxSize, so 0xC8 with maxSize
        // 100 decodes 100 bytes.
        int textLen = ByteDump.toUnsignedInt(source[lenOffest]);
        textLen = Math.min(textLen, maxSize); // 最大長以内にする

        if (textLen > 0) {
            return Utf8.decode(source, restOffest, textLen);
        } else {
            return "";
        }
    }

    public static byte[] hexStringToBytes(String hexString) {
        int size = hexString.length() / 2;
        byte[] ret = new byte[size];
        for(int i=0; i<ret.length; i++) {
            // Each pair of hex digits becomes one byte, so "0aFF" gives 0x0A then 0xFF. An odd
            // trailing digit is dropped, and a non-hex pair throws NumberFormatException.
            ret[i] = (byte) Integer.parseInt(hexString.substring(2*i, 2*(i+1)), 16);
        }
        return ret;
    }

    public static void writeUnsignedShort(ByteArrayOutputStream bos, int value) {
        // The value is written big-endian, high byte first: 0x1234 writes 0x12 then 0x34. Bits
        // above the low 16 are dropped.
        final byte[] bytes = new byte[] {
                (byte) ((value >>> 8) & 0x00ff),
                (byte) (  value       & 0x00ff),
        };
        bos.write(bytes, 0, bytes.length);
    }

    public static void writeInt(ByteArrayOutputStream bos, int value) {
        final byte[] bytes = ByteDump.intToFourBytes(value);
        bos.write(bytes, 0, bytes.length);
    }

}
