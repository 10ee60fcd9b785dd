/*
 * A plain mutable holder for one band's frequency range, step, preset count and preset offset,
 * with no validation.
 */
package com.draratro.songpal.app.protocol.dsappli.data;

import com.draratro.songpal.dsappli.param.BandNumber;

public class RadioCapability {
    public BandNumber band;
    public int minFrequency;
    public int maxFrequency;
    public int frequencyStep;
    public int presetCount;
    public int presetOffset;

}
