/*
 * Names the eight bits of one byte, 0x01 up to 0x80, one constant each; matches tests its own bit,
 * so a byte can match several constants, and there is neither a fromValue nor a fallback constant.
 */
package com.draratro.songpal.dsappli.param.timer;

public enum TimeZone {
    TIMEZONE_0((byte) 0x01) {
        @Override
        public boolean matches(byte value) {
            return (value & 0x01) == 0x01;
        }
    },
    TIMEZONE_1((byte) 0x02) {
        @Override
        public boolean matches(byte value) {
            return (value & 0x02) == 0x02;
        }
    },
    TIMEZONE_2((byte) 0x04) {
        @Override
        public boolean matches(byte value) {
            return (value & 0x04) == 0x04;
        }
    },
    TIMEZONE_3((byte) 0x08) {
        @Override
        public boolean matches(byte value) {
            return (value & 0x08) == 0x08;
        }
    },
    TIMEZONE_4((byte) 0x10) {
        @Override
        public boolean matches(byte value) {
            return (value & 0x10) == 0x10;
        }
    },
    TIMEZONE_5((byte) 0x20) {
        @Override
        public boolean matches(byte value) {
            return (value & 0x20) == 0x20;
        }
    },
    TIMEZONE_6((byte) 0x40) {
        @Override
        public boolean matches(byte value) {
            return (value & 0x40) == 0x40;
        }
    },
    /**
     * (byte) 0x80 is stored as -128, so getBit is negative here; matches still works because
     * (value & 0x80) keeps only that bit after sign extension.
     */
    TIMEZONE_7((byte) 0x80) {
        @Override
        public boolean matches(byte value) {
            return (value & 0x80) == 0x80;
        }
    };

    private final byte bit;

    TimeZone(byte bit) {
        this.bit = bit;
    }

    /**
     * Example: 0x81 matches TIMEZONE_0 and TIMEZONE_7, and 0x00 matches none.
     */
    public abstract boolean matches(byte value);

    public byte getBit() {
        return bit;
    }
}
