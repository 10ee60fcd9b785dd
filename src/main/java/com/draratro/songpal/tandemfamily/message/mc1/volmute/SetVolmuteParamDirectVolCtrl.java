/*
 * Set-parameter message that sets the main volume to an absolute value. The factory applies the
 * parent's set-param checks and then VolumeProcessor.DIRECT_VOL_CTRL.isValidValuePayload. build
 * encodes the volume with that processor onto a newStream buffer and passes it through create,
 * which throws on bad input. The bytes are kept with no getter for the value.
 */
package com.draratro.songpal.tandemfamily.message.mc1.volmute;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.param.VolumeProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * ＜ボリュームコントロールの直接制御＞
 */
public final class SetVolmuteParamDirectVolCtrl extends SetVolmuteParam {
    private static final String TAG = SetVolmuteParamDirectVolCtrl.class.getSimpleName();

    public static class Factory extends SetVolmuteParam.Factory{

        @Override
        public boolean accepts(final byte[] bytes) {
            if ( ! super.accepts(bytes)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }

            // This decides acceptance for the direct-volume function. Offsets and range live in
            // the processor.
            return VolumeProcessor.DIRECT_VOL_CTRL.isValidValuePayload(bytes);
        }

        @Override
        public SetVolmuteParamDirectVolCtrl create(final byte[] bytes) throws TandemException {

            if( ! accepts(bytes)) {
                throw new TandemException("invalid payload !", bytes);
            }

            return new SetVolmuteParamDirectVolCtrl(bytes);
        }

        public SetVolmuteParamDirectVolCtrl build(final int volume)  {
            ByteArrayOutputStream stream = super.newStream();

            // The volume is appended after the command prefix. The range check happens later,
            // inside create.
            VolumeProcessor.DIRECT_VOL_CTRL.writeValue(stream, volume);

            try {
                return create(stream.toByteArray());
            } catch (TandemException e) {
                // A rejected volume turns into an unchecked IllegalArgumentException, so callers
                // of build need no try block.
                throw new IllegalArgumentException("programing error !", e);
            }
        }

    }

    /**
     * Private constructor, used only by create after validation.
     */
    private SetVolmuteParamDirectVolCtrl(final byte[] bytes) {
        super(bytes);
    }

}
