package com.draratro.songpal.ble.client.param;

/**
 * A feature a model announces in the ModelFeatures characteristic: one bit each, counted from bit 0
 * of the first byte.
 */
public enum ModelFeature {
    SPOTIFY_CONNECT(0),
    GOOGLE_VOICE_ASSISTANT(1),
    CHROMECAST_BUILT_IN(2),
    ALEXA_MASTER(3),
    ALEXA_FOLLOWER(4),
    DLNA_DMR(5);

    private final int bit;

    ModelFeature(int bit) {
        this.bit = bit;
    }

    /** The bit of this feature, counted from bit 0 of the first byte. */
    public int getBit() {
        return bit;
    }
}
