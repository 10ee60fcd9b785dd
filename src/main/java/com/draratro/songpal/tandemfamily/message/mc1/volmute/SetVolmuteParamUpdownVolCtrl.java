/*
 * Builds and checks up/down volume command messages. Factory.accepts adds the direction check of
 * VolumeProcessor.UPDOWN_VOL_CTRL to the parent's checks, and create admits only accepted
 * payloads. createForDirection assembles a payload from the parent's stream plus the function and
 * direction bytes, then passes it back through create.
 */
package com.draratro.songpal.tandemfamily.message.mc1.volmute;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.param.VolDirection;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.param.VolumeProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class SetVolmuteParamUpdownVolCtrl extends SetVolmuteParam {

    private static final String TAG = SetVolmuteParamUpdownVolCtrl.class.getSimpleName();

    private SetVolmuteParamUpdownVolCtrl(final byte[] payload) {
        super(payload);
    }

    public static class Factory extends SetVolmuteParam.Factory {

        @Override
        public boolean accepts(byte[] payload) {
            if (!super.accepts(payload)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }
            // The direction check demands a length of 3, the up/down function code at index 1 and
            // an UP or DOWN byte at index 2.
            return VolumeProcessor.UPDOWN_VOL_CTRL.isValidDirectionPayload(payload);
        }

        @Override
        public SetVolmuteParamUpdownVolCtrl create(byte[] payload) throws TandemException {
            if (! accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new SetVolmuteParamUpdownVolCtrl(payload);
        }

        public SetVolmuteParamUpdownVolCtrl createForDirection(VolDirection direction) {
            // writeDirection appends the function code and direction after whatever newStream
            // holds, and accepts reads them at indices 1 and 2. The payload can pass only if the
            // stream already holds one byte on arrival.
            final ByteArrayOutputStream stream = super.newStream();

            VolumeProcessor.UPDOWN_VOL_CTRL.writeDirection(stream, direction);

            try {
                return create(stream.toByteArray());
            } catch (TandemException e) {
                // 事前にはじかれているためここに来ることはないはず。
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
