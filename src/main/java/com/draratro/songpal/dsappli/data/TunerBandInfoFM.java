/*
 * Holds an FM band's lower frequency, upper frequency and step, read from and written to a 5-byte
 * record. The record has two big-endian 16-bit values followed by one unsigned step byte.
 */
package com.draratro.songpal.dsappli.data;

import java.io.ByteArrayOutputStream;

public class TunerBandInfoFM implements TunerBandInfo {

    private final String tag = getClass().getSimpleName();

    private long lowerFreq;

    private long upperFreq;

    private long step;

    @Override
    public void parseBytes(byte[] paramBytes) {
        // Each byte is masked to 0..255 before shifting, so bytes 0x01 0x2C give 300 rather than a
        // sign-extended value. The input needs at least five bytes.
        lowerFreq = ((paramBytes[0] & 0xFF) << 8) | (paramBytes[1] & 0xFF);
        upperFreq = ((paramBytes[2] & 0xFF) << 8) | (paramBytes[3] & 0xFF);
        step = (paramBytes[4] & 0xFF);
    }

    @Override
    public byte[] toBytes() {
        final ByteArrayOutputStream output = new ByteArrayOutputStream();

        output.write((byte) ((lowerFreq >> 8) & 0xFF));
        output.write((byte) (lowerFreq & 0xFF));
        output.write((byte) ((upperFreq >> 8) & 0xFF));
        output.write((byte) (upperFreq & 0xFF));
        output.write((byte) (step & 0xFF));
        return output.toByteArray();
    }

    public long getLowerFreq() {
        return lowerFreq;
    }

    public long getUpperFreq() {
        return upperFreq;
    }

    public long getStep() {
        return step;
    }
}
