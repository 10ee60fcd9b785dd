/*
 * Builds and checks the request for protocol info, which is always two bytes: the command code,
 * then the fixed function-type code shared by the initial sequence. The Factory's accepts requires
 * that exact form after the base checks. create(byte[]) turns any other array into a
 * TandemException. create() writes the function-type byte after the command stream and sends the
 * result through create(byte[]), so a request made here is held to the same rule as one received.
 */
package com.draratro.songpal.tandemfamily.message.mc1.connect;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * Get Protocol Info message
 */
public final class GetProtocolInfo extends PayloadMc1 {
    private static final String TAG = GetProtocolInfo.class.getSimpleName();

    /**
     * This is the only value accepted at index 1, and it is also what create() appends after the
     * command byte.
     */
    private static final FunctionType functionType = FunctionType.FIXED_VALUE_FOR_INITIAL_SEQUENCE;

    private GetProtocolInfo(byte[] receivedData) {
        super(receivedData);
    }

    public static class Factory extends PayloadMc1.Factory {
        private static class LazyHolder {
            private static final CommandMc1 command = CommandMc1.CONNECT_GET_PROTOCOL_INFO;
        }

        @Override
        public boolean accepts(byte[] payload) {
            if (!super.accepts(payload)) {
                return false;
            }
            // The length is tested before indexes 0 and 1 are read; a one-byte or three-byte
            // payload is rejected here.
            if (payload.length != 2) {
                return false;
            }
            if (payload[0] != LazyHolder.command.getCode()) {
                return false;
            }
            if (payload[1] != GetProtocolInfo.functionType.getCode()) {
                return false;
            }
            return true;
        }

        @Override
        public GetProtocolInfo create(byte[] payload) throws TandemException {
            // This is the single validation point shared by parsing and by create(), so every
            // GetProtocolInfo holds an accepted two-byte payload.
            if (!accepts(payload)) {
                final String message = "invalid payload !";
                SpLog.warn(TAG, message);
                throw new TandemException(message, payload);
            }
            return new GetProtocolInfo(payload);
        }

        public GetProtocolInfo create() {
            // The command stream is expected to hold exactly the command byte checked at index 0,
            // which leaves index 1 for the function type written next.
            final ByteArrayOutputStream os = super.createCommandStream(LazyHolder.command);
            os.write(functionType.getCode());

            try {
                return this.create(os.toByteArray());
            } catch (TandemException e) {
                // A failure here can only come from bytes this class produced, so it is rethrown
                // as unchecked.
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }

}
