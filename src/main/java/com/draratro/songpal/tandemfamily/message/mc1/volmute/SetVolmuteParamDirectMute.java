/*
 * Set-parameter message that requests an explicit mute state, given as a Mute value. Validation is
 * the parent's set-param checks followed by MuteProcessor.DIRECT.isValid. build has the same
 * processor write the Mute onto a newStream buffer, then re-parses the bytes through create, so a
 * built message is checked exactly like a received one. No getter exposes the stored state.
 */
package com.draratro.songpal.tandemfamily.message.mc1.volmute;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.param.Mute;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.param.MuteProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * ＜ダイレクトミュート機能＞
 */
public final class SetVolmuteParamDirectMute extends SetVolmuteParam {
    private static final String TAG = SetVolmuteParamUpdownVolCtrl.class.getSimpleName();


    public static class Factory extends SetVolmuteParam.Factory{
        private static final FunctionType functionType = FunctionType.MUTE_DIRECT;

        @Override
        public boolean accepts(final byte[] bytes) {

            if ( ! super.accepts(bytes)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }

            // The processor alone decides whether the function and mute byte are acceptable. The
            // parent checks have already ensured that byte 0 is the set-param code.
            return MuteProcessor.DIRECT.isValid(bytes);
        }

        @Override
        public SetVolmuteParamDirectMute create(final byte[] bytes) throws TandemException {

            if( ! accepts(bytes)) {
                throw new TandemException("invalid payload !", bytes);
            }

            return new SetVolmuteParamDirectMute(bytes);
        }

        public SetVolmuteParamDirectMute build(final Mute mute)  {
            ByteArrayOutputStream stream = super.newStream();

            // The Mute argument is encoded by the processor that isValid consults, so any value it
            // writes passes the check in create.
            MuteProcessor.DIRECT.writeMute(stream, mute);

            try {
                return create(stream.toByteArray());
            } catch (TandemException e) {
                // If create still rejects the bytes, the fault lies in how build was called, so it
                // is rethrown unchecked.
                throw new IllegalArgumentException("programing error !", e);
            }
        }

    }

    /**
     * Private, so the factory's checks cannot be bypassed.
     */
    private SetVolmuteParamDirectMute(final byte[] bytes) {
        super(bytes);
    }

}
