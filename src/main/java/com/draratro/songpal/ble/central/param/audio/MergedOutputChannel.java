package com.draratro.songpal.ble.central.param.audio;

/**
 * Channel an audio device plays, merged from the versions of its advertising data.
 */
public enum MergedOutputChannel {
    STEREO,
    LEFT,
    RIGHT,
    UNKNOWN
}
