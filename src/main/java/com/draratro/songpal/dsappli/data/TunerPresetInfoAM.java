/*
 * Keeps an AM preset's number and frequency. parse reads only a 16-bit big-endian frequency, while
 * toBytes emits three bytes with the preset number in front.
 */
package com.draratro.songpal.dsappli.data;

import java.io.ByteArrayOutputStream;

public class TunerPresetInfoAM implements TunerPresetInfo {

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
        // The input holds no preset number, so it must be set separately; bytes 0x03 0xE8 give
        // frequency 1000.
        frequency = ((paramBytes[0] & 0xFF) << 8) | (paramBytes[1] & 0xFF);
    }

    @Override
    public byte[] toBytes() {
        final ByteArrayOutputStream output = new ByteArrayOutputStream();

        // presetNumber
        output.write(presetNumber & 0xFF);

        // Only the low 16 bits of frequency are written, so values above 65535 lose their upper
        // bits.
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
