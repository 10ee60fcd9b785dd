/*
 * Builds and checks the request asking which functions a device supports. The message is exactly
 * two bytes: the command code, then the fixed function-type code of the initial sequence. accepts
 * enforces that form on top of the base checks, and create(byte[]) wraps only arrays that pass it.
 * create() assembles the two bytes from the command stream and validates them through
 * create(byte[]), so locally made and received requests cannot differ in shape.
 */
package com.draratro.songpal.tandemfamily.message.mc1.connect;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * Get Support Function message
 */
public final class GetSupportFunction extends PayloadMc1 {
    private static final String TAG = GetSupportFunction.class.getSimpleName();

    /**
     * accepts requires this exact code at index 1, and create() writes it after the command byte.
     */
    private static final FunctionType functionType = FunctionType.FIXED_VALUE_FOR_INITIAL_SEQUENCE;

    private GetSupportFunction(byte[] receivedData) {
        super(receivedData);
    }

    public static class Factory extends PayloadMc1.Factory {
        private static class LazyHolder {
            private static final CommandMc1 command = CommandMc1.CONNECT_GET_SUPPORT_FUNCTION;
        }

        @Override
        public boolean accepts(byte[] payload) {
            if (!super.accepts(payload)) {
                return false;
            }
            // Any length other than two is rejected before the indexed reads, which keeps
            // payload[0] and payload[1] in bounds.
            if (payload.length != 2) {
                return false;
            }
            if (payload[0] != LazyHolder.command.getCode()) {
                return false;
            }
            if (payload[1] != GetSupportFunction.functionType.getCode()) {
                return false;
            }
            return true;
        }

        @Override
        public GetSupportFunction create(byte[] payload) throws TandemException {
            // Both entry points pass through here, so an instance only ever wraps a payload that
            // accepts approved.
            if (!accepts(payload)) {
                final String message = "invalid payload !";
                SpLog.warn(TAG, message);
                throw new TandemException(message, payload);
            }
            return new GetSupportFunction(payload);
        }

        public GetSupportFunction create() {
            // Only the function-type byte is added after the stream, so the stream must hold just
            // the command byte for the length check of two to pass.
            final ByteArrayOutputStream os = super.createCommandStream(LazyHolder.command);
            os.write(functionType.getCode());

            try {
                return this.create(os.toByteArray());
            } catch (TandemException e) {
                // The checked exception is turned unchecked, because it can only mean that this
                // class built a malformed request.
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }

}
