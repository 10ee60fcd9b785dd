/*
 * Wraps a byte array in a FwInputStream so firmware data held in memory can be read through that
 * interface. Each call is forwarded to a ByteArrayInputStream, and size() adds the full length,
 * which is fixed when the wrapper is built.
 */
package com.draratro.songpal.app.controller.fwupdate.core;

import java.io.ByteArrayInputStream;
import java.io.IOException;

class FwInputStreamFactory {
    static FwInputStream create(byte[] data) {
        return new FwByteArrayInputStream(data);
    }

    /**
     * To read data in byte[].
     */
    private static class FwByteArrayInputStream implements FwInputStream{

        final int totalSize;
        ByteArrayInputStream stream;

        FwByteArrayInputStream(byte[] data) {
            stream = new ByteArrayInputStream(data);
            // Fixed at the full array length, so size() stays constant while available() shrinks.
            // For 100 bytes with 40 read, available() gives 60 and size() gives 100.
            totalSize = stream.available();
        }

        @Override
        public int read(byte[] buffer) throws IOException {
            // With no stream, -1 is returned, the same value a read gives at the end of the data.
            if (stream == null) {
                return -1;
            }

            // Fills up to buffer.length bytes and returns the count read, or -1 once all data has
            // been consumed.
            return stream.read(buffer);
        }

        @Override
        public int read(byte[] buffer, int byteOffset, int byteCount) {
            if (stream == null) {
                return -1;
            }

            return stream.read(buffer, byteOffset, byteCount);
        }

        @Override
        public void close() throws IOException {
            if (stream == null) {
                return;
            }

            stream.close();
        }

        @Override
        public long skip(long byteCount) {
            if (stream == null) {
                return -1;
            }

            // Skips at most the bytes still unread and returns how many were skipped.
            return stream.skip(byteCount);
        }

        @Override
        public int available() {
            if (stream == null) {
                return -1;
            }

            return stream.available();
        }

        @Override
        public void reset() {
            // This wrapper never calls mark, so reset returns to the start of the array and the
            // whole image can be read again.
            stream.reset();
        }

        @Override
        public int size() {
            // The length captured at construction, unaffected by reads, skips or reset.
            return totalSize;
        }
    }
}
