/*
 * Names four single-bit flags of a one-byte field plus UNKNOWN; each constant's matches tests only
 * its own bit, while fromValue requires the whole byte to equal one code.
 */
package com.draratro.songpal.dsappli.param.timer;

public enum SoundSource {
    BUZZER((byte) 0x01) {
        @Override
        public boolean matches(byte value) {
            return (value & 0x01) == 0x01;
        }
    },
    MOBILE_DEVICE_MUSIC((byte) 0x02) {
        @Override
        public boolean matches(byte value) {
            return (value & 0x02) == 0x02;
        }
    },
    TUNER_PRESET((byte) 0x04) {
        @Override
        public boolean matches(byte value) {
            return (value & 0x04) == 0x04;
        }
    },
    USB_AUDIO((byte) 0x08) {
        @Override
        public boolean matches(byte value) {
            return (value & 0x08) == 0x08;
        }
    },
    /**
     * UNKNOWN has code (byte) 0xF0, which is -16, and matches every byte.
     */
    UNKNOWN((byte) 0xF0) {
        @Override
        public boolean matches(byte value) {
            return true;
        }
    };

    /**
     * For example 0x03 matches BUZZER and MOBILE_DEVICE_MUSIC by bit, yet fromValue finds no equal
     * code and returns UNKNOWN.
     */
    public static SoundSource fromValue(byte value) {
        for (SoundSource option : SoundSource.values()) {
            if (option.getCode() == value) {
                return option;
            }
        }
        return UNKNOWN;
    }

    private final byte code;

    SoundSource(byte code) {
        this.code = code;
    }

    public abstract boolean matches(byte value);

    public byte getCode() {
        return code;
    }
}
