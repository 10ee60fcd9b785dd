/*
 * Builds and checks the two-byte request that asks a device for its capability info: the command
 * code followed by a fixed function-type code. The Factory's accepts decides whether a byte array
 * has exactly that form. create(byte[]) wraps an accepted array and raises TandemException for any
 * other. create() builds the bytes itself and passes them back through create(byte[]), so requests
 * built locally and requests received from outside pass the same check.
 */
package com.draratro.songpal.tandemfamily.message.mc1.connect;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * Get Capability Info message
 */
public final class GetCapabilityInfo extends PayloadMc1 {
    private static final String TAG = GetCapabilityInfo.class.getSimpleName();

    /**
     * Every accepted payload must carry this code at index 1; create() writes it there, and
     * accepts compares against it.
     */
    private static final FunctionType functionType = FunctionType.FIXED_VALUE_FOR_INITIAL_SEQUENCE;

    private GetCapabilityInfo(byte[] receivedData) {
        super(receivedData);
    }

    public static class Factory extends PayloadMc1.Factory {
        private static class LazyHolder {
            private static final CommandMc1 command = CommandMc1.CONNECT_GET_CAPABILITY_INFO;
        }

        @Override
        public boolean accepts(byte[] payload) {
            // The base rules run first; the length test of exactly two comes next, so that the
            // reads of indexes 0 and 1 below stay in bounds.
            if (!super.accepts(payload)) {
                return false;
            }
            if (payload.length != 2) {
                return false;
            }
            if (payload[0] != LazyHolder.command.getCode()) {
                return false;
            }
            if (payload[1] != GetCapabilityInfo.functionType.getCode()) {
                return false;
            }
            return true;
        }

        @Override
        public GetCapabilityInfo create(byte[] payload) throws TandemException {
            // Received bytes and bytes built by create() both pass this gate, so no instance can
            // exist with a payload that accepts rejects.
            if (!accepts(payload)) {
                final String message = "invalid payload !";
                SpLog.warn(TAG, message);
                throw new TandemException(message, payload);
            }
            return new GetCapabilityInfo(payload);
        }

        /**
         * create() relies on createCommandStream supplying the command byte that accepts expects
         * at index 0, because this method adds only the function-type byte after it.
         */
        public GetCapabilityInfo create() {
            final ByteArrayOutputStream os = super.createCommandStream(LazyHolder.command);
            os.write(functionType.getCode());

            try {
                return this.create(os.toByteArray());
            } catch (TandemException e) {
                // A TandemException here means bytes built in this class failed accepts, so it is
                // rethrown unchecked instead of being declared to callers.
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }

}
