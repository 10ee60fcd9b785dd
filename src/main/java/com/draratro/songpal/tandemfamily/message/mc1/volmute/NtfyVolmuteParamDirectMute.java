/*
 * Notification payload for the MUTE_DIRECT function type, carrying a Mute value. The base factory
 * dispatches here when byte 1 is MUTE_DIRECT, and createWithMute builds the same shape for
 * sending. Both paths go through this Factory's accepts, so MuteProcessor.DIRECT validates every
 * instance, and getMute decodes with that processor.
 */
package com.draratro.songpal.tandemfamily.message.mc1.volmute;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.param.Mute;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.param.MuteProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class NtfyVolmuteParamDirectMute extends NtfyVolmuteParam {

    private static final String TAG = NtfyVolmuteParamDirectMute.class.getSimpleName();

    private NtfyVolmuteParamDirectMute(final byte[] bytes) {
        super(bytes);
    }

    /**
     * Reads through the same processor that validated the bytes, so decoding matches the layout
     * that accepts checked.
     */
    public Mute getMute() {
        return MuteProcessor.DIRECT.getMute(getData());
    }

    public static class Factory extends NtfyVolmuteParam.Factory {

        private static final FunctionType FUNCTION_TYPE = FunctionType.MUTE_DIRECT;

        @Override
        public boolean accepts(final byte[] bytes) {
            // Runs the base check first, command byte and at least two bytes, so the processor
            // sees a notify payload that has a type byte.
            if (!super.accepts(bytes)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }
            return MuteProcessor.DIRECT.isValid(bytes);
        }

        @Override
        public NtfyVolmuteParamDirectMute create(final byte[] bytes) throws TandemException {
            if (!accepts(bytes)) {
                throw new TandemException("invalid payload !", bytes);
            }
            return new NtfyVolmuteParamDirectMute(bytes);
        }

        /**
         * Writes the mute through MuteProcessor.DIRECT onto a stream started with the notify
         * command and checks it via create. A rejection becomes an IllegalArgumentException, not a
         * TandemException.
         */
        public NtfyVolmuteParamDirectMute createWithMute(final Mute mute) {
            final ByteArrayOutputStream stream = super.newStream();
            MuteProcessor.DIRECT.writeMute(stream, mute);
            try {
                return create(stream.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
