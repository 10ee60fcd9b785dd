/*
 * Wraps a return-parameter payload for the DIRECT_REAR_VOLUME_CTRL function type that carries a
 * single current volume, read through VolumeProcessor.DIRECT_REAR_VOL_CTRL. The Factory is reached
 * from the base factory's dispatch on byte 1 or used directly; build writes one value after the
 * command code and validates the bytes through create.
 */
package com.draratro.songpal.tandemfamily.message.mc1.volmute;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.param.VolumeProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * VolMute Return parameter
 *
 * DIRECT_REAR_VOLUME_CTRL
 */
public final class RetVolmuteParamDirectRearVolCtrl extends RetVolmuteParam {

    private static final String TAG = RetVolmuteParamDirectRearVolCtrl.class.getSimpleName();

    /**
     * Private, so every instance comes from Factory.create and holds an array that passed accepts.
     */
    private RetVolmuteParamDirectRearVolCtrl(byte[] data) {
        super(data);
    }

    public static class Factory extends RetVolmuteParam.Factory {

        @Override
        public boolean accepts(byte[] data) {
            // The base command-code and length check runs first; the value check runs only after
            // it passes.
            if (! super.accepts(data)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }

            // Uses the single-value check, not the range check of the capability classes, because
            // this payload holds one volume.
            return VolumeProcessor.DIRECT_REAR_VOL_CTRL.isValidValuePayload(data);
        }

        @Override
        public RetVolmuteParamDirectRearVolCtrl create(byte[] data) throws TandemException {
            if (! accepts(data)) {
                throw new TandemException("invalid payload !", data);
            }

            return new RetVolmuteParamDirectRearVolCtrl(data);
        }

        public RetVolmuteParamDirectRearVolCtrl build(
                int volume
        ) {
            final ByteArrayOutputStream payload = super.commandStream();

            // The stream already holds the command code, so only the volume is appended.
            VolumeProcessor.DIRECT_REAR_VOL_CTRL.writeValue(payload, volume);

            try {
                return create(payload.toByteArray());
            } catch (TandemException ex) {
                throw new IllegalArgumentException("programing error !", ex);
            }
        }
    }

    public int getVolume() {
        // Read through the same processor that validated the array in accepts.
        return VolumeProcessor.DIRECT_REAR_VOL_CTRL.getValue(getData());
    }
}
