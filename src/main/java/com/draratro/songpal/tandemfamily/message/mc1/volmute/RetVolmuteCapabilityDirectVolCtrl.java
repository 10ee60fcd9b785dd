/*
 * Wraps a capability return payload for the DIRECT_VOLUME_CTRL function type and exposes a minimum
 * and maximum volume read through VolumeProcessor.DIRECT_VOL_CTRL. Its Factory is used by the base
 * factory's dispatch on byte 1 or called directly. build writes a range after the command code and
 * passes the bytes through create, which validates them.
 */
package com.draratro.songpal.tandemfamily.message.mc1.volmute;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.param.VolumeProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * VolMute Return Capability parameter
 *
 * DIRECT_VOLUME_CTRL
 */
public final class RetVolmuteCapabilityDirectVolCtrl extends RetVolmuteCapability {

    private static final String TAG = RetVolmuteCapabilityDirectVolCtrl.class.getSimpleName();

    /**
     * Private, so instances exist only through Factory.create, and each holds an array that passed
     * accepts.
     */
    private RetVolmuteCapabilityDirectVolCtrl(byte[] data) {
        super(data);
    }

    public static class Factory extends RetVolmuteCapability.Factory {

        @Override
        public boolean accepts(byte[] data) {
            // The base command-code and length check comes first; the processor's range check runs
            // only if it passes.
            if (! super.accepts(data)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }

            return VolumeProcessor.DIRECT_VOL_CTRL.isValidRangePayload(data);
        }

        @Override
        public RetVolmuteCapabilityDirectVolCtrl create(byte[] data) throws TandemException {
            if (! accepts(data)) {
                throw new TandemException("invalid payload !", data);
            }

            return new RetVolmuteCapabilityDirectVolCtrl(data);
        }

        public RetVolmuteCapabilityDirectVolCtrl build(
                int minVolume,
                int maxVolume
        ) {
            // The stream already carries the command code, so only the range is appended.
            final ByteArrayOutputStream payload = super.commandStream();

            VolumeProcessor.DIRECT_VOL_CTRL.writeRange(payload, minVolume, maxVolume);

            try {
                return create(payload.toByteArray());
            } catch (TandemException ex) {
                throw new IllegalArgumentException("programing error !", ex);
            }
        }
    }

    public int getMinVolume() {
        // Uses the same processor that accepts validated with, so this read matches the checked
        // layout.
        return VolumeProcessor.DIRECT_VOL_CTRL.getFirstValue(getData());
    }


    public int getMaxVolume() {
        // Second value of the range from the same stored array.
        return VolumeProcessor.DIRECT_VOL_CTRL.getSecondValue(getData());
    }
}
