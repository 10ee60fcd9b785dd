package com.draratro.songpal.ble.central.param.lighting;

/**
 * Lighting animation, the high nibble of an animation entry, numbered from 0 in this order.
 */
public enum Animation {
    NONE(0),
    STATIC(1),
    BLINK(2),
    FADE(3),
    WAVE(4),
    RAINBOW(5),
    STROBE(6),
    RANDOM(7);

    private final int value;

    Animation(int value) {
        this.value = value;
    }

    /** The value sent as the given 4-bit code, NONE for any code not listed. */
    public static Animation fromValue(int value) {
        for (Animation e : Animation.values()) {
            if (value == e.value) {
                return e;
            }
        }
        return NONE;
    }
}
