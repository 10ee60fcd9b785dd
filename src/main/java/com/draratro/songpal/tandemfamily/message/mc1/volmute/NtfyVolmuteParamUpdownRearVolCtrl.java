/*
 * Notification payload for UPDOWN_REAR_VOLUME_CTRL carrying an int volume. The base factory
 * dispatches here on byte 1, and createWithVolume builds the same layout for sending. Both go
 * through this Factory's accepts, which applies the base notify check and then
 * VolumeProcessor.UPDOWN_REAR_VOL_CTRL validation. getVolume decodes with that processor.
 */
package com.draratro.songpal.tandemfamily.message.mc1.volmute;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.param.VolumeProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class NtfyVolmuteParamUpdownRearVolCtrl extends NtfyVolmuteParam {

    private static final String TAG = NtfyVolmuteParamUpdownRearVolCtrl.class.getSimpleName();

    private NtfyVolmuteParamUpdownRearVolCtrl(final byte[] bytes) {
        super(bytes);
    }

    /**
     * Decoding trusts the layout already checked by the same processor in accepts.
     */
    public int getVolume() {
        return VolumeProcessor.UPDOWN_REAR_VOL_CTRL.getValue(getData());
    }

    public static class Factory extends NtfyVolmuteParam.Factory {

        @Override
        public boolean accepts(final byte[] bytes) {
            // The base check rejects other command codes and arrays shorter than two bytes before
            // the processor check runs.
            if (!super.accepts(bytes)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }
            return VolumeProcessor.UPDOWN_REAR_VOL_CTRL.isValidValuePayload(bytes);
        }

        @Override
        public NtfyVolmuteParamUpdownRearVolCtrl create(final byte[] bytes) throws TandemException {
            if (!accepts(bytes)) {
                throw new TandemException("invalid payload !", bytes);
            }
            return new NtfyVolmuteParamUpdownRearVolCtrl(bytes);
        }

        /**
         * Lets the processor write the volume after the notify command, then validates through
         * create. Anything the processor's validation refuses turns into an
         * IllegalArgumentException.
         */
        public NtfyVolmuteParamUpdownRearVolCtrl createWithVolume(final int volume) {
            final ByteArrayOutputStream stream = super.newStream();
            VolumeProcessor.UPDOWN_REAR_VOL_CTRL.writeValue(stream, volume);
            try {
                return create(stream.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
