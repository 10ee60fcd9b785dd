package com.draratro.songpal.dsappli.transfer;

import com.draratro.songpal.dsappli.param.BandNumber;

/**
 * A DAB preset: preset number, frequency (ensemble), station name and the DAB band type of the
 * device (0 when not given).
 */
public class DSTunerPresetDab extends DSTunerPresetBase {

    private final long frequency;

    private final String stationName;

    private final int bandType;

    public DSTunerPresetDab(int presetNumber, long frequency, String stationName) {
        this(presetNumber, frequency, stationName, 0);
    }

    public DSTunerPresetDab(int presetNumber, long frequency, String stationName, int bandType) {
        super(BandNumber.DAB, presetNumber);
        this.frequency = frequency;
        this.stationName = stationName;
        this.bandType = bandType;
    }

    public long getFrequency() {
        return frequency;
    }

    public String getStationName() {
        return stationName;
    }

    public int getBandType() {
        return bandType;
    }
}
