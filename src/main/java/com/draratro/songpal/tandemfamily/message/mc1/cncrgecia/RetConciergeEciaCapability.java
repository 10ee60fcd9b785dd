/*
 * Base type for capability replies. Byte 0 is the CNCRGECIA_RET_CAPABILITY command code and byte 1
 * is the function being described. The Factory checks this header. create(byte[]) then dispatches
 * on byte 1 to the CONCIERGE or ECIA NW subclass factory, and each of those validates its own
 * body. Subclass factories build their replies starting from createStream.
 */
package com.draratro.songpal.tandemfamily.message.mc1.cncrgecia;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * Returns the capability of a function.
 */
public abstract class RetConciergeEciaCapability extends PayloadMc1 {

    /** Log tag. */
    private static final String logTag = RetConciergeEciaCapability.class.getSimpleName();

    /**
     * @param data the data to wrap.
     */
    protected RetConciergeEciaCapability(final byte[] data) {
        super(data);
    }

    private static class LazyHolder {
        /** {@link CommandMc1} */
        private static final CommandMc1 command = CommandMc1.CNCRGECIA_RET_CAPABILITY;
    }

    /**
     * Factory.
     */
    public static class Factory extends PayloadMc1.Factory {

        @Override
        public boolean accepts(final byte[] data) {
            // At least two bytes are required so that create can read the function code at index
            // 1.
            return super.accepts(data)
                    && data[0] == LazyHolder.command.getCode()
                    && 1 < data.length;
        }

        @Override
        public RetConciergeEciaCapability create(final byte[] data) throws TandemException {
            if (!accepts(data)) {
                throw new TandemException("invalid payload !", data);
            }
            final FunctionType inquiredType = FunctionType.fromCode(data[1]);
            // CONCIERGE replies list ConciergeIds and ECIA_NW replies carry a name. ECIA_BT is
            // refused without logging, while unrecognized codes are logged before the
            // TandemException is thrown.
            switch (inquiredType) {
            case CONCIERGE:
                return new RetConciergeEciaCapabilityConcierge.Factory().create(data);

            case ECIA_BT:
                throw new TandemException("invalid inquired type !", data);

            case ECIA_NW:
                return new RetConciergeEciaCapabilityEciaNw.Factory().create(data);

            default:
                SpLog.debug(logTag, "invalid inquired type !");
                throw new TandemException("invalid inquired type !", data);
            }
        }

        /**
         * @return a stream that starts with the command.
         */
        ByteArrayOutputStream createStream() {
            // Package-private so that the subclass factories can start their replies with this
            // command.
            return super.createCommandStream(LazyHolder.command);
        }
    }
}
