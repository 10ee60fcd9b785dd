package com.draratro.songpal.dsappli.transfer;

import com.draratro.songpal.dsappli.param.BandNumber;

/**
 * A tuner preset as the app hands it on: its band and preset number. Analog and DAB presets add
 * their own data.
 */
public class DSTunerPresetBase {

    private final BandNumber band;

    private final int presetNumber;

    public DSTunerPresetBase(BandNumber band, int presetNumber) {
        this.band = band;
        this.presetNumber = presetNumber;
    }

    public BandNumber getBand() {
        return band;
    }

    public int getPresetNumber() {
        return presetNumber;
    }
}
