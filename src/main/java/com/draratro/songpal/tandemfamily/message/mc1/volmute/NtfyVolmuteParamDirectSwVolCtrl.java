/*
 * Notification payload for DIRECT_SUBWOOFER_VOLUME_CTRL carrying an int volume. The base factory
 * dispatches here on byte 1, and createWithVolume builds the same shape for sending. Either way
 * this Factory's accepts applies the base notify check and then VolumeProcessor.DIRECT_SW_VOL_CTRL
 * validation. getVolume decodes with that same processor, so reading matches what was checked.
 */
package com.draratro.songpal.tandemfamily.message.mc1.volmute;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.param.VolumeProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class NtfyVolmuteParamDirectSwVolCtrl extends NtfyVolmuteParam {

    private static final String TAG = NtfyVolmuteParamDirectSwVolCtrl.class.getSimpleName();

    private NtfyVolmuteParamDirectSwVolCtrl(final byte[] bytes) {
        super(bytes);
    }

    /**
     * Decoding relies on the processor validation already done in accepts; instances cannot be
     * made without it.
     */
    public int getVolume() {
        return VolumeProcessor.DIRECT_SW_VOL_CTRL.getValue(getData());
    }

    public static class Factory extends NtfyVolmuteParam.Factory {

        @Override
        public boolean accepts(final byte[] bytes) {
            // super.accepts is the base command-and-length check, not the dispatching create, so
            // there is no recursion between the factories.
            if (!super.accepts(bytes)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }
            return VolumeProcessor.DIRECT_SW_VOL_CTRL.isValidValuePayload(bytes);
        }

        @Override
        public NtfyVolmuteParamDirectSwVolCtrl create(final byte[] bytes) throws TandemException {
            if (!accepts(bytes)) {
                throw new TandemException("invalid payload !", bytes);
            }
            return new NtfyVolmuteParamDirectSwVolCtrl(bytes);
        }

        /**
         * Starts with the notify command, lets the processor write the volume bytes and
         * re-validates through create. Failure is reported as IllegalArgumentException.
         */
        public NtfyVolmuteParamDirectSwVolCtrl createWithVolume(final int volume) {
            final ByteArrayOutputStream stream = super.newStream();
            VolumeProcessor.DIRECT_SW_VOL_CTRL.writeValue(stream, volume);
            try {
                return create(stream.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
