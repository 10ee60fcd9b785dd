/*
 * Encodes one int detail value into payload bytes, with one constant per kind of detail. Each
 * constant decides how many bytes to write, from none up to two. It also decides how to normalise
 * values that are out of range.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param.sound;

import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

public enum SoundInfoDetailType {
    ON_OFF {
        @Override
        public void write(ByteArrayOutputStream os, int value) {
            // Goes through SoundDetailOnOff, so any value whose low byte is not 1 is written as 0.
            os.write(SoundDetailOnOff.fromInt(value).getValue());
        }
    },
    /**
     * Writes two bytes, high first. For example, 0x1234 writes 0x12 then 0x34, and bits above 16
     * are dropped, so 0x11170 writes 0x11 then 0x70.
     */
    CURRENT_INT_VALUE {
        @Override
        public void write(ByteArrayOutputStream os, int value) {
            os.write((byte)((0xFF00 & value) >> 8));
            os.write((byte)(value & 0xFF));
        }
    },
    CURRENT_BYTE_VALUE {
        @Override
        public void write(ByteArrayOutputStream os, int value) {
            os.write(ByteDump.toByte(value));
        }
    },
    KEY {
        @Override
        public void write(ByteArrayOutputStream os, int value) {
            os.write(KeyPlusMinus.fromInt(value).getValue());
        }
    },
    EQUALIZER_BAND {
        @Override
        public void write(ByteArrayOutputStream os, int value) {
            // Values 1 to 10 are written as given; anything else, such as 0 or 11, is written as
            // 1.
            if (1 <= value && 10 >= value) {
                os.write(ByteDump.toByte(value));
            }
            else {
                os.write(1);
            }
        }
    },
    EQUALIZER_LEVEL {
        @Override
        public void write(ByteArrayOutputStream os, int value) {
            // Accepts 1 to 21; any other level, such as 0 or 22, is written as 1.
            if (1 <= value && 21 >= value) {
                os.write(ByteDump.toByte(value));
            }
            else {
                os.write(1);
            }
        }
    },
    HIGH_MIDDLE_LOW {
        @Override
        public void write(ByteArrayOutputStream os, int value) {
            os.write(HighMidLow.fromInt(value).getValue());
        }
    },
    DIRECT_SELECT_CAUTION {
        @Override
        public void write(ByteArrayOutputStream os, int value) {
            // Nothing
        }
    },
    UNKNOWN {
        @Override
        public void write(ByteArrayOutputStream os, int value) {
            // Nothing
        }
    },
    ;

    public abstract void write(ByteArrayOutputStream os, int value);
}
