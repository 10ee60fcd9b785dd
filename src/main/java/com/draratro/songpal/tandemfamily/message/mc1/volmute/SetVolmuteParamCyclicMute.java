/*
 * Set-parameter message for the cyclic (toggle) mute function, built from no argument. The factory
 * applies the parent's set-param checks and then MuteProcessor.CYCLIC.matchesFunction. build
 * writes the function through the same processor onto a newStream buffer and parses the result
 * back through create, so a built message meets the same test as a received one.
 */
package com.draratro.songpal.tandemfamily.message.mc1.volmute;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.param.MuteProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * ＜サイクリックミュート機能（トグル）＞
 */
public final class SetVolmuteParamCyclicMute extends SetVolmuteParam {
    private static final String TAG = SetVolmuteParamCyclicMute.class.getSimpleName();

    public static class Factory extends SetVolmuteParam.Factory{

        @Override
        public boolean accepts(final byte[] bytes) {
            if ( ! super.accepts(bytes)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }

            // The outcome rests on matchesFunction alone, unlike the direct mute factory, which
            // calls isValid.
            return MuteProcessor.CYCLIC.matchesFunction(bytes);
        }

        @Override
        public SetVolmuteParamCyclicMute create(final byte[] bytes) throws TandemException {

            if( ! accepts(bytes)) {
                throw new TandemException("invalid payload !", bytes);
            }

            return new SetVolmuteParamCyclicMute(bytes);
        }

        public SetVolmuteParamCyclicMute build()  {
            ByteArrayOutputStream stream = super.newStream();

            // build takes no argument, so the whole payload after the command prefix is whatever
            // the processor writes.
            MuteProcessor.CYCLIC.writeFunction(stream);

            try {
                return create(stream.toByteArray());
            } catch (TandemException e) {
                // The class tag is added to the message to show which builder failed.
                throw new IllegalArgumentException("programing error ! : " + TAG + " : ", e);
            }
        }

    }

    /**
     * Private, so instances only come from the factory.
     */
    private SetVolmuteParamCyclicMute(final byte[] bytes) {
        super(bytes);
    }

}
