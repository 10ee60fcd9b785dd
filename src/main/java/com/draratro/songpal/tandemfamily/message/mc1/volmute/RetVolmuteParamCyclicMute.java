/*
 * Wraps a return-parameter payload for the MUTE_CYCLICAL function type and exposes its Mute value
 * through MuteProcessor.CYCLIC. The Factory is reached from the base factory's dispatch on byte 1
 * or used directly; build writes a Mute after the command code and runs the bytes through create
 * for validation.
 */
package com.draratro.songpal.tandemfamily.message.mc1.volmute;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.param.Mute;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.param.MuteProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * VolMute Return parameter
 *
 * MUTE_CYCLICAL
 */
public final class RetVolmuteParamCyclicMute extends RetVolmuteParam {

    private static final String TAG = RetVolmuteParamCyclicMute.class.getSimpleName();

    /**
     * Private, so every instance comes from Factory.create and holds an array that passed accepts.
     */
    private RetVolmuteParamCyclicMute(byte[] data) {
        super(data);
    }

    public static class Factory extends RetVolmuteParam.Factory {

        @Override
        public boolean accepts(byte[] data) {
            // The base command-code and length check runs first; the cyclic mute check is tried
            // only after it passes.
            if (! super.accepts(data)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }

            return MuteProcessor.CYCLIC.isValid(data);
        }

        @Override
        public RetVolmuteParamCyclicMute create(byte[] data) throws TandemException {
            if (! accepts(data)) {
                throw new TandemException("invalid payload !", data);
            }

            return new RetVolmuteParamCyclicMute(data);
        }

        public RetVolmuteParamCyclicMute build(Mute mutex) {
            // The stream already holds the command code, so writeMute adds only the mute part.
            final ByteArrayOutputStream payload = super.commandStream();

            MuteProcessor.CYCLIC.writeMute(payload, mutex);

            try {
                return create(payload.toByteArray());
            } catch (TandemException ex) {
                throw new IllegalArgumentException("programing error !", ex);
            }
        }
    }

    public Mute getMute() {
        // Decoded by the same processor that validated the array in accepts.
        return MuteProcessor.CYCLIC.getMute(getData());
    }
}
