/*
 * Converts between HIGH, MIDDLE and LOW and their byte codes 0 to 2. It accepts either a raw byte
 * or an int whose low 8 bits hold the code.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param.sound;

public enum HighMidLow {
    HIGH((byte) 0),
    MIDDLE((byte) 1),
    LOW((byte) 2),
    ;

    private byte value;

    HighMidLow(byte val) {
        this.value = val;
    }

    public static HighMidLow fromValue(final byte target) {
        for (HighMidLow hml : values()) {
            if (target == hml.value) {
                return hml;
            }
        }
        return HIGH;
    }

    /**
     * Keeps only the low 8 bits, so 257 becomes 1 and yields MIDDLE, and 3 falls back to HIGH.
     */
    public static HighMidLow fromInt(final int target) {
        return fromValue((byte) (target & 0x00FF));
    }

    public byte getValue() {
        return value;
    }

    /**
     * Masks with 0xFF so the result is always in 0 to 255 and never negative.
     */
    public int getIntValue() {
        return value & 0x00FF;
    }
}
