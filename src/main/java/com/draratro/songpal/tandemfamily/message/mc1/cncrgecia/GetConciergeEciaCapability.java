/*
 * Builds and parses the two-byte request for the capability of the CONCIERGE or ECIA NW function.
 * Byte 0 is the CNCRGECIA_GET_CAPABILITY command code and byte 1 is the function code.
 * Factory.accepts is the single gate, and both create methods pass through it. Every instance
 * therefore wraps a frame that accepts approved, so getFunctionType can read byte 1 without a
 * bounds check. The typed create starts from createCommandStream, appends the function code and
 * feeds the bytes back through create(byte[]).
 */
package com.draratro.songpal.tandemfamily.message.mc1.cncrgecia;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * Requests the capability of a CONCIERGE or ECIA NW function.
 */
public final class GetConciergeEciaCapability extends PayloadMc1 {

    /** Log tag. */
    private static final String logTag = GetConciergeEciaCapability.class.getSimpleName();

    /**
     * @param data the data to wrap.
     */
    private GetConciergeEciaCapability(final byte[] data) {
        super(data);
    }

    /**
     * @return {@link FunctionType}
     */
    public FunctionType getFunctionType() {
        return FunctionType.fromCode(getData()[1]);
    }

    /**
     * Keeps the command constant in a nested class, so it is initialized when the factory first
     * touches LazyHolder rather than when the outer class loads.
     */
    private static class LazyHolder {
        /** {@link CommandMc1} */
        private static final CommandMc1 command = CommandMc1.CNCRGECIA_GET_CAPABILITY;
    }

    /**
     * Factory.
     */
    public static class Factory extends PayloadMc1.Factory {

        @Override
        public boolean accepts(final byte[] data) {
            if (!super.accepts(data)) {
                return false;
            }
            // The frame must be exactly two bytes, the command and the function code, so any
            // trailing data is refused.
            if (data.length != 2) {
                return false;
            }
            if (data[0] != LazyHolder.command.getCode()) {
                return false;
            }
            // ECIA_BT and any other function code fall to the default branch and are refused.
            switch (FunctionType.fromCode(data[1])) {
            case CONCIERGE:
            case ECIA_NW:
                // OK
                return true;

            default:
                // NG
                return false;
            }
        }

        @Override
        public GetConciergeEciaCapability create(final byte[] data) throws TandemException {
            if (!accepts(data)) {
                SpLog.warn(logTag, "invalid payload !");
                throw new TandemException("invalid payload !", data);
            }

            return new GetConciergeEciaCapability(data);
        }

        /**
         * @param functionType {@link FunctionType}
         * @return A new instance.
         */
        public GetConciergeEciaCapability create(final FunctionType functionType) {
            // For example, ECIA_NW gives [command code, ECIA_NW code]. Passing ECIA_BT builds a
            // frame that accepts refuses, so the TandemException surfaces here as
            // IllegalArgumentException.
            ByteArrayOutputStream baos = super.createCommandStream(LazyHolder.command);
            baos.write(functionType.getCode());
            try {
                return create(baos.toByteArray());
            } catch (final TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
