/*
 * Serves as the abstract base for set-extended-parameter messages. Its Factory checks only that
 * the command byte matches and that a function-type byte follows. create reads that type byte and
 * hands the whole payload to the matching subclass factory, which applies its own stricter checks.
 * createStream gives subclass factories a stream already started with this command.
 */
package com.draratro.songpal.tandemfamily.message.mc1.connect;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public abstract class SetExtParam extends PayloadMc1 {

    private static final String TAG = "SetExtParam";

    // subclass からの生成のみ可
    protected SetExtParam(byte[] payload) {
        super(payload);
    }

    public static class Factory extends PayloadMc1.Factory {

        @Override
        public boolean accepts(byte[] payload) {
            if (!super.accepts(payload))
                return false;
            if (payload[0] != LazyHolder.COMMAND.getCode())
                return false;
            // At least two bytes are needed, because create reads the type at index 1.
            if (payload.length <= 1)
                return false;
            return true;
        }

        @Override
        public SetExtParam create(byte[] payload) throws TandemException {
            if (!accepts(payload))
                throw new TandemException("invalid payload !", payload);
            // The payload is passed on unchanged, so the subclass factory validates it again from
            // the start. DISCONNECTION is the only type with a subclass. Every other type raises
            // TandemException.
            FunctionType type = FunctionType.fromCode(payload[1]);
            switch (type) {
                case DISCONNECTION:
                    return new SetExtParamDisconnection.Factory().create(payload);
                default:
                    SpLog.debug(TAG, "invalid inquired type !");
                    throw new TandemException("invalid inquired type !", payload);
            }
        }

        private static class LazyHolder {
            private static final CommandMc1 COMMAND = CommandMc1.CONNECT_SET_EXT_PARAM;
        }

        /**
         * This is package-private, so only factories in this package can start a stream with the
         * set-extended-parameter command.
         */
        ByteArrayOutputStream createStream() {
            return super.createCommandStream(LazyHolder.COMMAND);
        }

    }

}
