/*
 * Maps the one-byte mute state of a message to OFF or ON; fromCode turns every unlisted byte into
 * UNKNOWN, which MuteProcessor treats as invalid.
 */
package com.draratro.songpal.tandemfamily.message.mc1.volmute.param;

public enum Mute {
    OFF((byte)0x00),
    ON((byte)0x01),
    UNKNOWN((byte) 0xFF);
    private final byte code;

    Mute(byte code) {
        this.code = code;
    }

    public static Mute fromCode(byte code) {
        for(final Mute e : values()) {
            if (e.code == code) {
                return e;
            }
        }
        return UNKNOWN; // codeに無い値だった場合は不明として返す
    }

    public byte getCode() {
        return this.code;
    }
}
