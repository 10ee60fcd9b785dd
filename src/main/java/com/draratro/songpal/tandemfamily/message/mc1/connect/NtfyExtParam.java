/*
 * Base for notifications that carry an extended parameter, chosen by the function-type byte at
 * index 1. Its Factory accepts any payload that passes the base checks, starts with this
 * notification's command code and has at least two bytes. create(byte[]) then reads the function
 * type and hands the payload to the matching subclass factory, which applies its own stricter
 * checks. Only DISCONNECTION is dispatched, and any other type ends in a TandemException. Subclass
 * factories call createStream to begin their bytes with the same command.
 */
package com.draratro.songpal.tandemfamily.message.mc1.connect;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * Notify Ext Param base class
 */
public abstract class NtfyExtParam extends PayloadMc1 {
    private static final String TAG = NtfyExtParam.class.getSimpleName();

    protected NtfyExtParam(byte[] receivedData) {
        super(receivedData);
    }

    public static class Factory extends PayloadMc1.Factory {
        private static class LazyHolder {
            private static final CommandMc1 command = CommandMc1.CONNECT_NTFY_EXT_PARAM;
        }

        @Override
        public boolean accepts(byte[] payload) {
            if (!super.accepts(payload)) {
                return false;
            }
            if (payload[0] != LazyHolder.command.getCode()) {
                return false;
            }
            // A second byte is required because create reads the function type from index 1.
            if (payload.length <=1) {
                return false;
            }
            
            return true;
        }

        @Override
        public NtfyExtParam create(byte[] payload) throws TandemException {
            if (!accepts(payload)) {
                final String message = "invalid payload !";
                throw new TandemException(message, payload);
            }
            
            final FunctionType type = FunctionType.fromCode(payload[1]);
            // The subclass factory's create runs its own accepts with tighter length and value
            // rules, so a payload that passes here can still be rejected there.
            switch (type) {
                case DISCONNECTION:
                    return new NtfyExtParamDisconnection.Factory().create(payload);
                default:
                    final String message = "invalid inquired type !";
                    SpLog.warn(TAG, message);
                    // TAG is appended to the message so that the failure names this dispatcher
                    // rather than a subclass.
                    throw new TandemException(message + " : " + TAG, payload);
            }
            
        }

        /**
         * This is package-private, so subclass factories in this package can begin their bytes
         * with this command code without reaching LazyHolder.
         */
        ByteArrayOutputStream createStream() {
            return super.createCommandStream(LazyHolder.command);
        }
    }

}
