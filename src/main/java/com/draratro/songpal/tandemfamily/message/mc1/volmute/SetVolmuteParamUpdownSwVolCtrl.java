/*
 * Set-parameter message that steps the subwoofer volume up or down using a VolDirection. The
 * factory chains the parent's set-param checks with
 * VolumeProcessor.UPDOWN_SW_VOL_CTRL.isValidDirectionPayload. build writes the direction with the
 * same processor onto a newStream buffer and parses it back through create. Unlike the rear
 * variant, this class has no getter for the stored direction.
 */
package com.draratro.songpal.tandemfamily.message.mc1.volmute;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.param.VolDirection;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.param.VolumeProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * ＜サブウーファーボリュームのアップダウンコントロール＞
 */
public final class SetVolmuteParamUpdownSwVolCtrl extends SetVolmuteParam {
    private static final String TAG = SetVolmuteParamUpdownSwVolCtrl.class.getSimpleName();

    public static class Factory extends SetVolmuteParam.Factory{
        @Override
        public boolean accepts(final byte[] bytes) {

            if ( ! super.accepts(bytes)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }

            // The direction check is used here; the matching reply class validates a volume value
            // instead.
            return VolumeProcessor.UPDOWN_SW_VOL_CTRL.isValidDirectionPayload(bytes);
        }

        @Override
        public SetVolmuteParamUpdownSwVolCtrl create(final byte[] bytes) throws TandemException {

            if( ! accepts(bytes)) {
                throw new TandemException("invalid payload !", bytes);
            }

            return new SetVolmuteParamUpdownSwVolCtrl(bytes);
        }

        public SetVolmuteParamUpdownSwVolCtrl build(
                final VolDirection direction )  {

            ByteArrayOutputStream stream = super.newStream();

            // The direction is appended after the command prefix by the processor that validates
            // it in create.
            VolumeProcessor.UPDOWN_SW_VOL_CTRL.writeDirection(stream, direction);

            try {
                return create(stream.toByteArray());
            } catch (TandemException e) {
                // A rejection can only stem from the direction argument, so it is reported as
                // IllegalArgumentException.
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }

    /**
     * Private constructor: instances come only from the factory.
     */
    private SetVolmuteParamUpdownSwVolCtrl(final byte[] bytes) {
        super(bytes);
    }

}
