/*
 * Wraps a volmute reply for subwoofer up/down volume, with all byte handling in
 * VolumeProcessor.UPDOWN_SW_VOL_CTRL. The factory first applies the parent factory's checks and
 * then the processor's isValidValuePayload. build writes a value through that processor and feeds
 * the bytes back into create, so built and received messages meet the same checks. getVolume
 * decodes through the same processor.
 */
package com.draratro.songpal.tandemfamily.message.mc1.volmute;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.param.VolumeProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * ＜サブウーファーボリュームのアップダウンコントロール＞応答時
 */
public final class RetVolmuteParamUpdownSwVolCtrl extends RetVolmuteParam {
    private static final String TAG = RetVolmuteParamUpdownSwVolCtrl.class.getSimpleName();


    public static class Factory extends RetVolmuteParam.Factory{

        @Override
        public boolean accepts(final byte[] bytes) {

            if ( ! super.accepts(bytes)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }

            // The final result comes entirely from the processor, which owns the offsets and value
            // range for this function.
            return VolumeProcessor.UPDOWN_SW_VOL_CTRL.isValidValuePayload(bytes);
        }

        @Override
        public RetVolmuteParamUpdownSwVolCtrl create(final byte[] bytes) throws TandemException {

            if( ! accepts(bytes)) {
                throw new TandemException("invalid payload !", bytes);
            }

            return new RetVolmuteParamUpdownSwVolCtrl(bytes);
        }

        public RetVolmuteParamUpdownSwVolCtrl build(final int volume)   {
            ByteArrayOutputStream stream = super.commandStream();

            // The value is appended after the commandStream prefix. An out-of-range volume is
            // caught by the accepts call inside create.
            VolumeProcessor.UPDOWN_SW_VOL_CTRL.writeValue(stream, volume);

            try {
                return create(stream.toByteArray());
            } catch (TandemException e) {
                // A failure here means build was handed a bad volume, so it is rethrown unchecked.
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }

    /**
     * Private, so the factory's validation cannot be skipped.
     */
    private RetVolmuteParamUpdownSwVolCtrl(final byte[] bytes) {
        super(bytes);
    }

    public int getVolume(){

        return VolumeProcessor.UPDOWN_SW_VOL_CTRL.getValue( getData() );
    }
}
