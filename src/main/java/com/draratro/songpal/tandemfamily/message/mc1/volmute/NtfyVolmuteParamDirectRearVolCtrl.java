/*
 * Notification payload for DIRECT_REAR_VOLUME_CTRL carrying an int volume. Incoming bytes arrive
 * through the base factory's dispatch on byte 1, and outgoing ones are built by createWithVolume.
 * Both pass this Factory's accepts, which adds VolumeProcessor.DIRECT_REAR_VOL_CTRL validation to
 * the base notify check. getVolume decodes with that same processor.
 */
package com.draratro.songpal.tandemfamily.message.mc1.volmute;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.param.VolumeProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class NtfyVolmuteParamDirectRearVolCtrl extends NtfyVolmuteParam {

    private static final String TAG = NtfyVolmuteParamDirectRearVolCtrl.class.getSimpleName();

    private NtfyVolmuteParamDirectRearVolCtrl(final byte[] bytes) {
        super(bytes);
    }

    /**
     * Valid only because every instance came through accepts, which had the same processor check
     * the bytes.
     */
    public int getVolume() {
        return VolumeProcessor.DIRECT_REAR_VOL_CTRL.getValue(getData());
    }

    public static class Factory extends NtfyVolmuteParam.Factory {

        @Override
        public boolean accepts(final byte[] bytes) {
            // The base check rejects other commands and arrays without a type byte before the
            // processor looks at the data.
            if (!super.accepts(bytes)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }
            return VolumeProcessor.DIRECT_REAR_VOL_CTRL.isValidValuePayload(bytes);
        }

        @Override
        public NtfyVolmuteParamDirectRearVolCtrl create(final byte[] bytes) throws TandemException {
            if (!accepts(bytes)) {
                throw new TandemException("invalid payload !", bytes);
            }
            return new NtfyVolmuteParamDirectRearVolCtrl(bytes);
        }

        /**
         * Writes the volume via the processor after the notify command, then validates through
         * create. A volume the processor's own validation rejects becomes an
         * IllegalArgumentException.
         */
        public NtfyVolmuteParamDirectRearVolCtrl createWithVolume(final int volume) {
            final ByteArrayOutputStream stream = super.newStream();
            VolumeProcessor.DIRECT_REAR_VOL_CTRL.writeValue(stream, volume);
            try {
                return create(stream.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
