package com.draratro.songpal.ble.central.param.lighting;

/**
 * Colour of a lighting animation, the low nibble of an animation entry, numbered from 0 in this order.
 */
public enum ColorId {
    NONE(0),
    RED(1),
    ORANGE(2),
    YELLOW(3),
    GREEN(4),
    CYAN(5),
    BLUE(6),
    PURPLE(7),
    PINK(8),
    WHITE(9);

    private final int value;

    ColorId(int value) {
        this.value = value;
    }

    /** The value sent as the given 4-bit code, NONE for any code not listed. */
    public static ColorId fromValue(int value) {
        for (ColorId e : ColorId.values()) {
            if (value == e.value) {
                return e;
            }
        }
        return NONE;
    }
}
