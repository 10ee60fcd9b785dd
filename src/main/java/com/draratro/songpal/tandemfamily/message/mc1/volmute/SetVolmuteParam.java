/*
 * Base of the volmute set-parameter messages, plus the dispatcher that parses them.
 * Factory.accepts checks the parent rules, that byte 0 equals the VOLMUTE_SET_PARAM code, and that
 * at least two bytes exist. create reads byte 1 as a function type and hands the whole array to
 * the matching subclass factory, which re-runs these checks and adds its own stricter ones.
 * Subclass factories start their buffers with newStream, which is built from the same command
 * constant that accepts compares against.
 */
package com.draratro.songpal.tandemfamily.message.mc1.volmute;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * <ファンクションタイプ：ボリューム・ミュート機能> を設定する
 */
public abstract class SetVolmuteParam extends PayloadMc1 {

    private static final String TAG = SetVolmuteParam.class.getSimpleName();

    public static class Factory extends PayloadMc1.Factory {

        @Override
        public boolean accepts(final byte[] bytes) {

            if ( ! super.accepts(bytes)) {
                return false;
            }

            // Only the set-param command is accepted; bytes for any other command stop here.
            if ( bytes[0] != LazyHolder.command.getCode()) {
                return false;
            }

            // Guarantees bytes[1] exists before create reads it. A one-byte array returns false,
            // as does a shorter one.
            if ( 1 >= bytes.length ) {
                return false;
            }

            return true;
        }


        @Override
        public SetVolmuteParam create(final byte[] bytes) throws TandemException {

            if( ! accepts(bytes)) {
                throw new TandemException("invalid payload !", bytes);
            }

            // Example: {set-param code, MUTE_DIRECT code, ...} selects
            // SetVolmuteParamDirectMute.Factory below.
            final FunctionType type = FunctionType.fromCode(bytes[1]);

            // Each branch makes a new subclass factory whose create validates again and throws
            // TandemException if the bytes do not fit that function.
            switch (type) {
                case DIRECT_VOLUME_CTRL:
                    return (new SetVolmuteParamDirectVolCtrl.Factory()).create(bytes);

                case DIRECT_SUBWOOFER_VOLUME_CTRL:
                    return (new SetVolmuteParamDirectSwVolCtrl.Factory()).create(bytes);

                case DIRECT_REAR_VOLUME_CTRL:
                    return (new SetVolmuteParamDirectRearVolCtrl.Factory()).create(bytes);

                case UPDOWN_VOLUME_CTRL:
                    return (new SetVolmuteParamUpdownVolCtrl.Factory()).create(bytes);

                case UPDOWN_SUBWOOFER_VOLUME_CTRL:
                    return (new SetVolmuteParamUpdownSwVolCtrl.Factory()).create(bytes);

                case UPDOWN_REAR_VOLUME_CTRL:
                    return (new SetVolmuteParamUpdownRearVolCtrl.Factory()).create(bytes);

                case MUTE_DIRECT:
                    return (new SetVolmuteParamDirectMute.Factory()).create(bytes);
                case MUTE_CYCLICAL:
                    return (new SetVolmuteParamCyclicMute.Factory()).create(bytes);


                // Any function type other than the eight volmute cases above is logged and
                // rejected with TandemException, never returned as null.
                default:
                    SpLog.warn(TAG,"invalid inquired type !");
                    throw new TandemException("invalid inquired type ! : " + TAG, bytes);
            }
        }

        /**
         * 新しい byte buffer を生成する
         *
         * @return byte buffer
         */
        ByteArrayOutputStream newStream () {
            // Package-private: only factories in this package use it to start a buffer.
            return super.createCommandStream(LazyHolder.command);
        }

        /**
         * Holder idiom: the command constant is initialised when LazyHolder is first touched, on
         * the first accepts or newStream call.
         */
        private static class LazyHolder{
            private static final CommandMc1 command = CommandMc1.VOLMUTE_SET_PARAM;
        }
    }


    /**
     * Protected, so only subclasses, each created through its own factory, wrap a payload.
     */
    protected SetVolmuteParam(final byte[] payload) {
        super(payload);
    }
}
