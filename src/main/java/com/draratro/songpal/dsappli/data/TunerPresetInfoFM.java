/*
 * Keeps an FM preset's number and frequency. toBytes writes the number byte, then the frequency as
 * two big-endian bytes, while parse takes only those two frequency bytes.
 */
package com.draratro.songpal.dsappli.data;

import java.io.ByteArrayOutputStream;

public class TunerPresetInfoFM implements TunerPresetInfo {

    private final String tag = getClass().getSimpleName();

    private int presetNumber;

    private long frequency;

    @Override
    public void setPresetNumber(int number) {
        presetNumber = number;
    }

    public void setFrequency(long frequency) {
        this.frequency = frequency;
    }

    @Override
    public void parse(byte[] paramBytes) {
        // Masking keeps each byte unsigned, so 0xFF 0xFF gives 65535. presetNumber is untouched
        // here and comes from setPresetNumber or updatePresetNumber.
        frequency = ((paramBytes[0] & 0xFF) << 8) | (paramBytes[1] & 0xFF);
    }

    @Override
    public byte[] toBytes() {
        final ByteArrayOutputStream output = new ByteArrayOutputStream();

        // presetNumber
        output.write(presetNumber & 0xFF);

        output.write((byte) ((frequency >> 8) & 0xFF));
        output.write((byte) (frequency & 0xFF));
        return output.toByteArray();
    }

    public int getPresetNumber() {
        return presetNumber;
    }

    public void updatePresetNumber(int number) {
        this.presetNumber = number;
    }

    public long getFrequency() {
        return frequency;
    }
}
