package com.draratro.songpal.ble.central.param.lighting;

/**
 * Beat interval of the lighting, the high nibble of the sound byte, numbered from 0 in this order.
 */
public enum BeatInterval {
    NONE(0),
    QUARTER(1),
    HALF(2),
    ONE(3),
    TWO(4),
    FOUR(5);

    private final int value;

    BeatInterval(int value) {
        this.value = value;
    }

    /** The value sent as the given 4-bit code, NONE for any code not listed. */
    public static BeatInterval fromValue(int value) {
        for (BeatInterval e : BeatInterval.values()) {
            if (value == e.value) {
                return e;
            }
        }
        return NONE;
    }
}
