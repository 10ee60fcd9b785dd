/*
 * Maps a one-byte wire value to an audio stream type.
 */
package com.draratro.songpal.ble.central.param.audio.v2;

public enum AudioStreamType {
    A2DP((byte) 0x00),
    LE_AUDIO((byte) 0x10),
    A2DP_OR_LE_AUDIO((byte) 0x20),
    OUT_OF_RANGE((byte) 0xFF);

    private final byte value;

    AudioStreamType(byte value) {
        this.value = value;
    }

    /**
     * Does a linear scan of values(), so 0x10 yields LE_AUDIO, while an unlisted byte such as 0x05
     * falls through to OUT_OF_RANGE.
     */
    public static AudioStreamType fromValue(final byte value) {
        for (AudioStreamType type : values()) {
            if (value == type.value) {
                return type;
            }
        }
        return OUT_OF_RANGE;
    }
}
