/*
 * Wraps a volmute reply for main up/down volume control, through VolumeProcessor.UPDOWN_VOL_CTRL.
 * accepts chains the parent factory's checks with that processor's isValidValuePayload. create
 * throws TandemException when accepts fails. build encodes an int volume with the same processor,
 * then passes the bytes through create. getVolume reverses the encoding, so payload layout lives
 * in one place and this class keeps no offsets.
 */
package com.draratro.songpal.tandemfamily.message.mc1.volmute;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.param.VolumeProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * ＜ボリュームコントロールのアップダウンコントロール＞応答時
 */
public final class RetVolmuteParamUpdownVolCtrl extends RetVolmuteParam {
    private static final String TAG = RetVolmuteParamUpdownVolCtrl.class.getSimpleName();


    public static class Factory extends RetVolmuteParam.Factory{
        private static final FunctionType functionType = FunctionType.DIRECT_REAR_VOLUME_CTRL;

        @Override
        public boolean accepts(final byte[] bytes) {

            if ( ! super.accepts(bytes)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }

            // Function code, length and value range are all judged by the processor. The shared
            // parent checks run first and log on failure.
            return VolumeProcessor.UPDOWN_VOL_CTRL.isValidValuePayload(bytes);
        }

        @Override
        public RetVolmuteParamUpdownVolCtrl create(final byte[] bytes) throws TandemException {

            if( ! accepts(bytes)) {
                throw new TandemException("invalid payload !", bytes);
            }

            return new RetVolmuteParamUpdownVolCtrl(bytes);
        }

        public RetVolmuteParamUpdownVolCtrl build(final int volume)   {
            ByteArrayOutputStream stream = super.commandStream();

            // writeValue appends the encoded volume to the stream from commandStream. The bytes
            // are then checked again by create before an instance exists.
            VolumeProcessor.UPDOWN_VOL_CTRL.writeValue(stream, volume);

            try {
                return create(stream.toByteArray());
            } catch (TandemException e) {
                // build's only input is the volume, so a rejected payload is reported as an
                // IllegalArgumentException instead of a checked exception.
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }

    /**
     * Private constructor: the factory is the only way in.
     */
    private RetVolmuteParamUpdownVolCtrl(final byte[] bytes) {
        super(bytes);
    }

    public int getVolume(){

        // The value is decoded from the stored payload by the same processor used to validate and
        // write it.
        return VolumeProcessor.UPDOWN_VOL_CTRL.getValue( getData() );
    }
}
