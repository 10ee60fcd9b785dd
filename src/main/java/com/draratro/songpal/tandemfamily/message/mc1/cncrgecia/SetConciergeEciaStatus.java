/*
 * Base for concierge ECIA set-status commands; its Factory checks the command byte and dispatches
 * on the function type at index 1 to a concrete subclass factory. Only ECIA_BT is dispatched, and
 * any other type throws TandemException. Subclass factories start their payloads with newStream so
 * they share the same command prefix.
 */
package com.draratro.songpal.tandemfamily.message.mc1.cncrgecia;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public abstract class SetConciergeEciaStatus extends PayloadMc1 {

    private static final String TAG = SetConciergeEciaStatus.class.getSimpleName();

    protected SetConciergeEciaStatus(byte[] payload) {
        super(payload);
    }


    public static class Factory extends PayloadMc1.Factory {
        //----------------------------------------------------------
        // 親クラス　共通処理
        //----------------------------------------------------------
        @Override
        public boolean accepts(final byte[] payload) {
            // Index 0 is read only after super.accepts passes, and the final length test ensures
            // index 1 exists for create.
            return super.accepts(payload) &&
                    payload[0] == LazyHolder.command.getCode() &&
                    1 < payload.length;
        }

        @Override
        public SetConciergeEciaStatus create(final byte[] payload) throws TandemException {
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }

            final FunctionType setDataType = FunctionType.fromCode(payload[1]);

            switch (setDataType) {

                case ECIA_BT:
                    // The subclass factory re-validates the whole payload, so a wrong length or
                    // value there still throws TandemException.
                    return new SetConciergeEciaStatusEciaBt.Factory().create(payload);
                default:
                    SpLog.debug(TAG, "invalid inquired type !");
                    throw new TandemException("invalid inquired type !", payload);
            }

        }


        ByteArrayOutputStream newStream() {
            return super.createCommandStream(LazyHolder.command);
        }

        /**
         * The holder class defers setting the command constant until a factory first uses it.
         */
        private static class LazyHolder {
            private static final CommandMc1 command = CommandMc1.CNCRGECIA_SET_STATUS;
        }

    }


}
