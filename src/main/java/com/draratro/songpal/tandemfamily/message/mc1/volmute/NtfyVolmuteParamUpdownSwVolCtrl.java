/*
 * Notification payload for UPDOWN_SUBWOOFER_VOLUME_CTRL carrying an int volume. When byte 1 holds
 * that type, the base factory hands parsing to this Factory, and createWithVolume builds outgoing
 * payloads. Every instance passes this Factory's accepts: the base notify check followed by
 * VolumeProcessor.UPDOWN_SW_VOL_CTRL validation. getVolume decodes with the same processor, so
 * reading agrees with what was validated.
 */
package com.draratro.songpal.tandemfamily.message.mc1.volmute;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.param.VolumeProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class NtfyVolmuteParamUpdownSwVolCtrl extends NtfyVolmuteParam {

    private static final String TAG = NtfyVolmuteParamUpdownSwVolCtrl.class.getSimpleName();

    private NtfyVolmuteParamUpdownSwVolCtrl(final byte[] bytes) {
        super(bytes);
    }

    /**
     * Reads through the processor that validated the bytes in accepts, so no further check is made
     * here.
     */
    public int getVolume() {
        return VolumeProcessor.UPDOWN_SW_VOL_CTRL.getValue(getData());
    }

    public static class Factory extends NtfyVolmuteParam.Factory {

        private static final FunctionType FUNCTION_TYPE = FunctionType.UPDOWN_SUBWOOFER_VOLUME_CTRL;

        @Override
        public boolean accepts(final byte[] bytes) {
            // super.accepts is the base command-and-length check, not the dispatching create, so
            // passing through both factories does not loop.
            if (!super.accepts(bytes)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }
            return VolumeProcessor.UPDOWN_SW_VOL_CTRL.isValidValuePayload(bytes);
        }

        @Override
        public NtfyVolmuteParamUpdownSwVolCtrl create(final byte[] bytes) throws TandemException {
            if (!accepts(bytes)) {
                throw new TandemException("invalid payload !", bytes);
            }
            return new NtfyVolmuteParamUpdownSwVolCtrl(bytes);
        }

        /**
         * Starts a notify stream, has the processor write the volume bytes and re-checks through
         * create. Failure surfaces as IllegalArgumentException, not a checked exception.
         */
        public NtfyVolmuteParamUpdownSwVolCtrl createWithVolume(final int volume) {
            final ByteArrayOutputStream stream = super.newStream();
            VolumeProcessor.UPDOWN_SW_VOL_CTRL.writeValue(stream, volume);
            try {
                return create(stream.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
