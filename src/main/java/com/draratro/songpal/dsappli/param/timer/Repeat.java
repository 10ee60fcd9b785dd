/*
 * Names four single-bit flags of a one-byte field plus UNKNOWN; matches tests one bit, so a byte
 * can match several constants, whereas fromValue needs an exact code.
 */
package com.draratro.songpal.dsappli.param.timer;

public enum Repeat {
    ONE_DAY((byte) 0x01) {
        @Override
        public boolean matches(byte value) {
            return (value & 0x01) == 0x01;
        }
    },
    EVERY_DAY((byte) 0x02) {
        @Override
        public boolean matches(byte value) {
            return (value & 0x02) == 0x02;
        }
    },
    WEEK_DAY((byte) 0x04) {
        @Override
        public boolean matches(byte value) {
            return (value & 0x04) == 0x04;
        }
    },
    WEEK_END((byte) 0x08) {
        @Override
        public boolean matches(byte value) {
            return (value & 0x08) == 0x08;
        }
    },
    /**
     * UNKNOWN's code is (byte) 0xF0, which is -16, and its matches accepts any byte.
     */
    UNKNOWN((byte) 0xF0) {
        @Override
        public boolean matches(byte value) {
            return true;
        }
    };

    /**
     * Combined flags find no exact code: 0x0C matches WEEK_DAY and WEEK_END bitwise, but fromValue
     * returns UNKNOWN.
     */
    public static Repeat fromValue(byte value) {
        for (Repeat option : Repeat.values()) {
            if (option.getCode() == value) {
                return option;
            }
        }
        return UNKNOWN;
    }

    private final byte code;

    Repeat(byte code) {
        this.code = code;
    }

    public abstract boolean matches(byte value);

    public byte getCode() {
        return code;
    }
}
