/*
 * Reads, checks and writes the function and mute bytes of mute messages, with one constant per
 * mute function type. isValid demands the matching function code at index 1, a total length of 3
 * and an OFF or ON byte at index 2. writeMute emits the function and mute bytes in that order, and
 * writeFunction emits the function byte alone.
 */
package com.draratro.songpal.tandemfamily.message.mc1.volmute.param;

import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;

import java.io.ByteArrayOutputStream;

public enum MuteProcessor {

    DIRECT(FunctionType.MUTE_DIRECT),
    CYCLIC(FunctionType.MUTE_CYCLICAL);

    private final FunctionType functionType;

    MuteProcessor(final FunctionType functionType) {
        this.functionType = functionType;
    }

    public static boolean isMuteFunction(FunctionType functionType) {
        for(final MuteProcessor mp : values()) {
            if (mp.functionType == functionType) {
                return true;
            }
        }
        return false;
    }

    public Mute getMute(byte[] payload) {
        return Mute.fromCode(payload[2]);
    }

    public boolean isValid(byte[] payload) {
        // Index 1 is read before the length test, so the payload needs at least two bytes or this
        // throws ArrayIndexOutOfBoundsException.
        final FunctionType targetFunction = FunctionType.fromCode(payload[1]);
        if (targetFunction != functionType) {
            return false;
        }

        if (payload.length != 3) {
            return false; // length error.
        }

        // MUTEの値として、パラメータが不正（UNKNOWN）でないかを検査。
        Mute mute = Mute.fromCode(payload[2]);
        if (mute == Mute.UNKNOWN) {
            return false;
        }
        return true;
    }

    public boolean matchesFunction(byte[] payload) {
        final FunctionType targetFunction = FunctionType.fromCode(payload[1]);
        return targetFunction == this.functionType;
    }

    public void writeMute(ByteArrayOutputStream stream, Mute mute) {
        // UNKNOWN is rejected before anything is written, so a failed call leaves the stream
        // untouched.
        if (mute == Mute.UNKNOWN) {
            throw new IllegalArgumentException("programing error ! : Mute.UNKNOWN");
        }
        stream.write(functionType.getCode());
        stream.write(mute.getCode());
    }

    public void writeFunction(ByteArrayOutputStream stream) {
        stream.write(functionType.getCode());
    }
}
