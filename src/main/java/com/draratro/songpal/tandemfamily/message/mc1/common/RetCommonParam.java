/*
 * Base for common return-parameter replies; its Factory checks the command byte and a minimum
 * length of two, then dispatches on the function type at index 1. Only BLE_SETUP has a subclass
 * here. Replies for ALEXA_FOLLOWER or GHA, which GetCommonParam can request, therefore throw
 * TandemException.
 */
package com.draratro.songpal.tandemfamily.message.mc1.common;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public abstract class RetCommonParam extends PayloadMc1 {

    private static final String TAG = RetCommonParam.class.getSimpleName();

    protected RetCommonParam(byte[] payload) {
        super(payload);
    }


    public static class Factory extends PayloadMc1.Factory {
        //----------------------------------------------------------
        // 親クラス　共通処理
        //----------------------------------------------------------
        @Override
        public boolean accepts(final byte[] payload) {
            // Index 0 is read only after super.accepts passes, and the length test guarantees
            // index 1 for create.
            return super.accepts(payload) &&
                    payload[0] == LazyHolder.command.getCode() &&
                    1 < payload.length;
        }

        @Override
        public RetCommonParam create(final byte[] payload) throws TandemException {
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }

            final FunctionType retDataType = FunctionType.fromCode(payload[1]);

            switch (retDataType) {

                case BLE_SETUP:
                    // The subclass factory re-checks everything, including the exact 27-byte
                    // length.
                    return new RetCommonParamBleSetup.Factory().create(payload);
                default:
                    SpLog.warn(TAG, "invalid inquired type !");
                    throw new TandemException("invalid inquired type ! : " + TAG, payload);
            }

        }


        /**
         * Package-private so subclass factories in this package can open payloads with the shared
         * command prefix.
         */
        ByteArrayOutputStream newStream() {
            return super.createCommandStream(LazyHolder.command);
        }

        private static class LazyHolder {
            private static final CommandMc1 command = CommandMc1.COMMON_RET_PARAM;
        }

    }


}
