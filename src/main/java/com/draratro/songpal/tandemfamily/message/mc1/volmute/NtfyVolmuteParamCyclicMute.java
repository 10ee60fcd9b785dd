/*
 * Notification payload for the MUTE_CYCLIC function type, carrying a Mute value. Its Factory is
 * reached either from the base factory's dispatch on byte 1 or directly through createWithMute. In
 * both cases MuteProcessor.CYCLIC.isValid decides acceptance, and getMute decodes with that same
 * processor.
 */
package com.draratro.songpal.tandemfamily.message.mc1.volmute;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.param.Mute;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.param.MuteProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class NtfyVolmuteParamCyclicMute extends NtfyVolmuteParam {

    private static final String TAG = NtfyVolmuteParamCyclicMute.class.getSimpleName();

    private NtfyVolmuteParamCyclicMute(final byte[] bytes) {
        super(bytes);
    }

    /**
     * Decodes from payload data that MuteProcessor.CYCLIC has already validated in accepts.
     */
    public Mute getMute() {
        return MuteProcessor.CYCLIC.getMute(getData());
    }

    public static class Factory extends NtfyVolmuteParam.Factory {

        @Override
        public boolean accepts(final byte[] bytes) {
            // super.accepts is the base command-and-length check, not the dispatching create, so
            // going through both factories does not loop.
            if (!super.accepts(bytes)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }
            return MuteProcessor.CYCLIC.isValid(bytes);
        }

        @Override
        public NtfyVolmuteParamCyclicMute create(final byte[] bytes) throws TandemException {
            if (!accepts(bytes)) {
                throw new TandemException("invalid payload !", bytes);
            }
            return new NtfyVolmuteParamCyclicMute(bytes);
        }

        /**
         * Lets MuteProcessor.CYCLIC write the mute bytes after the notify command, then validates
         * through create. Output that the same processor's isValid rejects surfaces as an
         * IllegalArgumentException.
         */
        public NtfyVolmuteParamCyclicMute createWithMute(final Mute mute) {
            final ByteArrayOutputStream stream = super.newStream();
            MuteProcessor.CYCLIC.writeMute(stream, mute);
            try {
                return create(stream.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
