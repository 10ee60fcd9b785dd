/*
 * A Checksum whose value is the plain sum of every byte fed in, each read as unsigned.
 */
package com.draratro.songpal.tandemfamily.message.util;

import java.util.zip.Checksum;

public final class SumCalc implements Checksum {

    private long sum;

    @Override
    public void update(int b) {
        // Only the low 8 bits are added, unsigned, so 0xFF adds 255. The long sum grows without
        // wrapping.
        sum = sum + (b & 0xFF);
    }

    @Override
    public void update(byte[] buf, int off, int len) {
        for (int i = 0; i < len; i++) {
            update(buf[i + off]);
        }
    }

    @Override
    public long getValue() {
        return sum;
    }

    @Override
    public void reset() {
        sum = 0;
    }

}
