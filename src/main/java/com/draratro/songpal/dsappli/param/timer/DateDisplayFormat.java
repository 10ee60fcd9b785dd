/*
 * Names two one-byte codes with an UNKNOWN fallback and offers two lookups: fromValue compares the
 * signed byte with each code, while matches lets each constant test a byte itself.
 */
package com.draratro.songpal.dsappli.param.timer;

public enum DateDisplayFormat {
    MM_DD((byte) 0x01) {
        @Override
        public boolean matches(byte value) {
            return (value & 0xFF) == 0x01;
        }
    },

    DD_MM((byte) 0x02) {
        @Override
        public boolean matches(byte value) {
            return (value & 0xFF) == 0x02;
        }
    },
    /**
     * UNKNOWN.matches accepts any byte, so a scan of values() in declaration order reaches it only
     * after MM_DD and DD_MM have failed.
     */
    UNKNOWN((byte) -1) {
        @Override
        public boolean matches(byte value) {
            return true;
        }
    };

    public static DateDisplayFormat fromValue(byte value) {
        for (DateDisplayFormat option : DateDisplayFormat.values()) {
            if (option.getCode() == value) {
                return option;
            }
        }
        return UNKNOWN;
    }

    private final byte code;

    DateDisplayFormat(byte code) {
        this.code = code;
    }

    public abstract boolean matches(byte value);

    public byte getCode() {
        return code;
    }
}
