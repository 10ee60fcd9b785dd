package com.draratro.songpal.dsappli;

/**
 * What a DSappli device can do, as the app reads it: its identity and the tuner preset limits.
 * Values stay at these defaults until the device has told them.
 */
public class DsCapability {

    public int capabilityId = 0;

    public String name = "";

    /** DAB band type of the device's tuner. */
    public int dabBandType = 0;

    public int fmPresetCapacity = 0;

    public int amPresetCapacity = 0;

    public int fmPresetFirstNumber = 0;

    public int amPresetFirstNumber = 0;

    public int fmPresetMinSpacing = 0;

    public int amPresetMinSpacing = 0;

    /** Set through DSappli's setCapability* methods. */
    public int dabPresetCount = 0;

    public int dabPresetOffset = 0;

    public int connectSupport = 0;

    public int latestIndex = 0;

    public int latestNotfy = 0;

    public String bdaddr = "";

    public int firstExtra = 0;

    public int secondExtra = 0;

    public int thirdExtra = 0;
}
