package com.draratro.songpal.dsappli.transfer;

import com.draratro.songpal.dsappli.param.BandNumber;

/**
 * An AM or FM preset: band, preset number and frequency.
 */
public class DSTunerPresetAnalog extends DSTunerPresetBase {

    private final int frequency;

    public DSTunerPresetAnalog(BandNumber band, int presetNumber, int frequency) {
        super(band, presetNumber);
        this.frequency = frequency;
    }

    public int getFrequency() {
        return frequency;
    }
}
