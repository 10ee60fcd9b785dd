/*
 * Names the tuner bands by bit flag: matches tests whether a band's bit is set in a byte, while
 * fromValue needs an exact match.
 */
package com.draratro.songpal.dsappli.param;

public enum BandNumber {

    FM(0x01) {
        @Override
        public boolean matches(byte value) {
            return (value & 0x01) == 0x01;
        }
    },

    AM(0x02) {
        @Override
        public boolean matches(byte value) {
            return (value & 0x02) == 0x02;
        }
    },

    DAB(0x04) {
        @Override
        public boolean matches(byte value) {
            return (value & 0x04) == 0x04;
        }
    },

    UNKNOWN((byte) 0xF8) {
        @Override
        public boolean matches(byte value) {
            // UNKNOWN accepts every byte, so it matches whenever it is checked.
            return true;
        }
    };

    private final byte value;

    BandNumber(int value) {
        this.value = (byte) value;
    }

    BandNumber(byte value) {
        this.value = value;
    }

    public abstract boolean matches(byte value);

    /**
     * A combined byte such as 0x03 returns UNKNOWN here, even though FM and AM both match it.
     */
    public static BandNumber fromValue(byte value) {
        for (final BandNumber number : values()) {
            if (number.value == value) {
                return number;
            }
        }
        return UNKNOWN;
    }

    public byte getValue() {
        return value;
    }
}
