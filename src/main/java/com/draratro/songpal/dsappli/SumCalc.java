/*
 * Implements java.util.zip.Checksum as a plain running sum of unsigned byte values; MessageWriter
 * keeps only the low byte of that sum for each frame.
 */
package com.draratro.songpal.dsappli;

import java.util.zip.Checksum;

public final class SumCalc implements Checksum {

    private long sum;

    @Override
    public long getValue() {
        return sum;
    }

    @Override
    public void reset() {
        sum = 0;
    }

    @Override
    public void update(int b) {
        // The mask makes negative bytes count as 128 to 255, so (byte)0xff adds 255 rather than
        // -1.
        sum += (b & 0xff);
    }

    @Override
    public void update(byte[] b, int off, int len) {
        for (int i = 0; i < len; i++) {
            update(b[i + off]);
        }
    }
    
}
