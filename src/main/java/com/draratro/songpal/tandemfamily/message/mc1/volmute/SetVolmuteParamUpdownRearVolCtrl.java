/*
 * Set-parameter message that steps the rear-channel volume up or down, carrying a VolDirection
 * instead of a level. accepts uses VolumeProcessor.UPDOWN_REAR_VOL_CTRL.isValidDirectionPayload
 * after the parent's set-param checks. build writes the direction with the same processor onto a
 * newStream buffer and re-parses it through create. getDirection decodes the stored bytes with
 * that processor, so write, check and read share one layout.
 */
package com.draratro.songpal.tandemfamily.message.mc1.volmute;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.param.VolDirection;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.param.VolumeProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * ＜リアボリュームのアップダウンコントロール＞
 */
public final class SetVolmuteParamUpdownRearVolCtrl extends SetVolmuteParam {
    private static final String TAG = SetVolmuteParamUpdownRearVolCtrl.class.getSimpleName();

    public static class Factory extends SetVolmuteParam.Factory{

        @Override
        public boolean accepts(final byte[] bytes) {

            if ( ! super.accepts(bytes)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }

            // The direction variant of the check is used, not the value one: these set messages
            // carry a step direction, while the matching reply carries a volume.
            return VolumeProcessor.UPDOWN_REAR_VOL_CTRL.isValidDirectionPayload(bytes);
        }

        @Override
        public SetVolmuteParamUpdownRearVolCtrl create(final byte[] bytes) throws TandemException {

            if( ! accepts(bytes)) {
                throw new TandemException("invalid payload !", bytes);
            }

            return new SetVolmuteParamUpdownRearVolCtrl(bytes);
        }


        public SetVolmuteParamUpdownRearVolCtrl build(
                final VolDirection direction)  {

            ByteArrayOutputStream stream = super.newStream();

            // The processor encodes the direction after the command prefix. create then checks it
            // again.
            VolumeProcessor.UPDOWN_REAR_VOL_CTRL.writeDirection(stream, direction);

            try {
                return create(stream.toByteArray());
            } catch (TandemException e) {
                // Rejection can only come from the direction argument, so it is rethrown
                // unchecked.
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }


    /**
     * Private, so only validated payloads are wrapped.
     */
    private SetVolmuteParamUpdownRearVolCtrl(final byte[] bytes) {
        super(bytes);
    }

    public VolDirection getDirection(){

        // The payload already passed isValidDirectionPayload, so the processor decodes a direction
        // that was checked on the way in.
        return VolumeProcessor.UPDOWN_REAR_VOL_CTRL.getDirection( getData() );
    }
}
