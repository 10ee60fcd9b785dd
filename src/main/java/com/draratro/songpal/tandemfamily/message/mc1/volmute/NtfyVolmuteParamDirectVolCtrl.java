/*
 * Notification payload for DIRECT_VOLUME_CTRL carrying an int volume. Byte 1 equal to that type
 * makes the base factory hand parsing here, and createWithVolume builds outgoing payloads. Both
 * routes pass this Factory's accepts, which layers VolumeProcessor.DIRECT_VOL_CTRL validation over
 * the base notify check. getVolume decodes with the same processor.
 */
package com.draratro.songpal.tandemfamily.message.mc1.volmute;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.param.VolumeProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class NtfyVolmuteParamDirectVolCtrl extends NtfyVolmuteParam {

    private static final String TAG = NtfyVolmuteParamDirectVolCtrl.class.getSimpleName();

    private NtfyVolmuteParamDirectVolCtrl(final byte[] bytes) {
        super(bytes);
    }

    /**
     * Returns the value decoded by the processor that accepted these bytes when the instance was
     * created.
     */
    public int getVolume() {
        return VolumeProcessor.DIRECT_VOL_CTRL.getValue(getData());
    }

    public static class Factory extends NtfyVolmuteParam.Factory {

        @Override
        public boolean accepts(final byte[] bytes) {
            // Base check first: the notify command byte and a type byte must be present before the
            // processor inspects the array.
            if (!super.accepts(bytes)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }
            return VolumeProcessor.DIRECT_VOL_CTRL.isValidValuePayload(bytes);
        }

        @Override
        public NtfyVolmuteParamDirectVolCtrl create(final byte[] bytes) throws TandemException {
            if (!accepts(bytes)) {
                throw new TandemException("invalid payload !", bytes);
            }
            return new NtfyVolmuteParamDirectVolCtrl(bytes);
        }

        /**
         * Appends the processor-written volume to a fresh notify stream and validates it via
         * create. A rejection becomes IllegalArgumentException wrapping the TandemException.
         */
        public NtfyVolmuteParamDirectVolCtrl createWithVolume(final int volume) {
            final ByteArrayOutputStream stream = super.newStream();
            VolumeProcessor.DIRECT_VOL_CTRL.writeValue(stream, volume);
            try {
                return create(stream.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
