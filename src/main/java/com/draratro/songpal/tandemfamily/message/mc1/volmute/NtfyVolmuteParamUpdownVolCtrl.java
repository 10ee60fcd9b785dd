/*
 * Notification payload for UPDOWN_VOLUME_CTRL carrying an int volume. The base factory dispatches
 * here on byte 1, and createWithVolume builds outgoing payloads. Both routes run this Factory's
 * accepts, which adds VolumeProcessor.UPDOWN_VOL_CTRL validation to the base notify check.
 * getVolume decodes with that same processor.
 */
package com.draratro.songpal.tandemfamily.message.mc1.volmute;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.param.VolumeProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class NtfyVolmuteParamUpdownVolCtrl extends NtfyVolmuteParam {

    private static final String TAG = NtfyVolmuteParamUpdownVolCtrl.class.getSimpleName();

    private NtfyVolmuteParamUpdownVolCtrl(final byte[] bytes) {
        super(bytes);
    }

    /**
     * Relies on accepts having validated the bytes with this processor before construction.
     */
    public int getVolume() {
        return VolumeProcessor.UPDOWN_VOL_CTRL.getValue(getData());
    }

    public static class Factory extends NtfyVolmuteParam.Factory {

        @Override
        public boolean accepts(final byte[] bytes) {
            // The command byte and a type byte are checked by the base factory first; the
            // processor then decides whether the data fits.
            if (!super.accepts(bytes)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }
            return VolumeProcessor.UPDOWN_VOL_CTRL.isValidValuePayload(bytes);
        }

        @Override
        public NtfyVolmuteParamUpdownVolCtrl create(final byte[] bytes) throws TandemException {
            if (!accepts(bytes)) {
                throw new TandemException("invalid payload !", bytes);
            }
            return new NtfyVolmuteParamUpdownVolCtrl(bytes);
        }

        /**
         * Writes the volume through the processor after the notify command and validates through
         * create. A rejection becomes an IllegalArgumentException wrapping the TandemException.
         */
        public NtfyVolmuteParamUpdownVolCtrl createWithVolume(final int volume) {
            final ByteArrayOutputStream stream = super.newStream();
            VolumeProcessor.UPDOWN_VOL_CTRL.writeValue(stream, volume);
            try {
                return create(stream.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
