/*
 * Parses return payloads of the VOLMUTE_RET_PARAM command into one of eight typed subclasses: six
 * volume kinds and two mute kinds, chosen by the function-type byte. The shared Factory checks
 * that byte 0 holds this command's code and that byte 1 exists. create then maps byte 1 through
 * FunctionType.fromCode and hands the array to the matching subclass factory, which repeats this
 * check and adds its own body check. Subclass build methods start from commandStream and append
 * their body.
 */
package com.draratro.songpal.tandemfamily.message.mc1.volmute;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * VolMute Return parameter
 */
public abstract class RetVolmuteParam extends PayloadMc1 {

    private static final String TAG = RetVolmuteParam.class.getSimpleName();

    protected RetVolmuteParam(byte[] data) {
        super(data);
    }

    public static class Factory extends PayloadMc1.Factory {

        private static class LazyHolder {
            /**
             * Read only when a factory method first touches LazyHolder; used both to match
             * incoming byte 0 and to start built streams, so incoming and outgoing payloads agree.
             */
            private static final CommandMc1 command = CommandMc1.VOLMUTE_RET_PARAM;
        }

        @Override
        public boolean accepts(byte[] data) {
            // Two bytes minimum, because create reads the function type from data[1]; an array
            // holding only the command code is rejected.
            return super.accepts(data)
                    && data[0] == LazyHolder.command.getCode() && 1 < data.length;
        }

        @Override
        public RetVolmuteParam create(byte[] data) throws TandemException {
            if (! accepts(data)) {
                throw new TandemException("invalid payload !", data);
            }

            final FunctionType functionType = FunctionType.fromCode(data[1]);

            switch (functionType) {

            case DIRECT_VOLUME_CTRL:
                return new RetVolmuteParamDirectVolCtrl.Factory().create(data);

            case DIRECT_SUBWOOFER_VOLUME_CTRL:
                return new RetVolmuteParamDirectSwVolCtrl.Factory().create(data);

            case DIRECT_REAR_VOLUME_CTRL:
                return new RetVolmuteParamDirectRearVolCtrl.Factory().create(data);

            case UPDOWN_VOLUME_CTRL:
                return new RetVolmuteParamUpdownVolCtrl.Factory().create(data);

            case UPDOWN_SUBWOOFER_VOLUME_CTRL:
                return new RetVolmuteParamUpdownSwVolCtrl.Factory().create(data);

            case UPDOWN_REAR_VOLUME_CTRL:
                return new RetVolmuteParamUpdownRearVolCtrl.Factory().create(data);

            // Unlike the capability command, this command also carries mute payloads, and those
            // are checked with MuteProcessor rather than VolumeProcessor.
            case MUTE_DIRECT:
                return new RetVolmuteParamDirectMute.Factory().create(data);

            case MUTE_CYCLICAL:
                return new RetVolmuteParamCyclicMute.Factory().create(data);

            // Any function type without a case ends in a TandemException, never a null result.
            default:
                SpLog.debug(TAG, "invalid inquired type !");
                throw new TandemException("invalid inquired type !", data);
            }
        }

        /**
         * Package-private, so only factories in this package can start a stream holding this
         * command's code.
         */
        ByteArrayOutputStream commandStream() {
            return super.createCommandStream(LazyHolder.command);
        }
    }
}
