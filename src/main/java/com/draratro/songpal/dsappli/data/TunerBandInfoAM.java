/*
 * Holds the AM band limits and tuning step as five bytes: a 16-bit lower bound, a 16-bit upper
 * bound, each high byte first, and a one-byte spacing. toBytes writes the same layout back, and
 * all values read as 0 until parseBytes runs.
 */
package com.draratro.songpal.dsappli.data;

import java.io.ByteArrayOutputStream;

public class TunerBandInfoAM implements TunerBandInfo {

    private long lowerBound;
    private long upperBound;
    private long spacing;
    private final String logTag = getClass().getSimpleName();

    @Override
    public void parseBytes(byte[] bytes) {
        // Builds an unsigned 16-bit value: bytes 0x02, 0x0A give 522. The range is 0..65535.
        lowerBound = (bytes[0] & 0xff) << 8;
        lowerBound |= (long) (bytes[1] & 0xff);
        upperBound = (bytes[2] & 0xff) << 8;
        upperBound |= (long) (bytes[3] & 0xff);
        spacing = bytes[4] & 0xff;
    }

    @Override
    public byte[] toBytes() {
        ByteArrayOutputStream option = new ByteArrayOutputStream();

        option.write((byte) ((lowerBound >> 8) & 0xff));
        option.write((byte) (lowerBound & 0xff));

        option.write((byte) ((upperBound >> 8) & 0xff));
        option.write((byte) (upperBound & 0xff));

        // Only the low 8 bits of spacing are kept.
        option.write((byte) (spacing & 0xff));

        return option.toByteArray();
    }

    public long getLowerBound() {
        return lowerBound;
    }

    public long getUpperBound() {
        return upperBound;
    }

    public long getSpacing() {
        return spacing;
    }
}
