/*
 * Base type for parameter requests. Byte 0 is the CNCRGECIA_GET_PARAM command code and byte 1 is
 * the function being asked about. Its Factory checks only this shared header. create(byte[]) then
 * dispatches on byte 1 to the factory of the matching subclass, which validates the rest of the
 * frame. Subclass factories build outgoing frames by starting from createStream.
 */
package com.draratro.songpal.tandemfamily.message.mc1.cncrgecia;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * Requests a specific parameter of a function.
 */
public abstract class GetConciergeEciaParam extends PayloadMc1 {

    /** Log tag. */
    private static final String logTag = GetConciergeEciaParam.class.getSimpleName();

    /**
     * @param data the data to wrap.
     */
    protected GetConciergeEciaParam(final byte[] data) {
        super(data);
    }

    private static class LazyHolder {
        /** {@link CommandMc1} */
        private static final CommandMc1 command = CommandMc1.CNCRGECIA_GET_PARAM;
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
        public GetConciergeEciaParam create(final byte[] data) throws TandemException {
            if (!accepts(data)) {
                throw new TandemException("invalid payload !", data);
            }
            final FunctionType inquiredType = FunctionType.fromCode(data[1]);
            // Only CONCIERGE has a subclass to dispatch to. ECIA_BT, ECIA_NW and unrecognized
            // codes are logged and raise TandemException.
            switch (inquiredType) {
            case CONCIERGE:
                return new GetConciergeEciaParamConcierge.Factory().create(data);

            case ECIA_BT:
            case ECIA_NW:
            default:
                SpLog.debug(logTag, "invalid inquired type !");
                throw new TandemException("invalid inquired type !", data);
            }
        }

        /**
         * @return a stream that starts with the command.
         */
        ByteArrayOutputStream createStream() {
            // Package-private so that subclass factories in this package can start their frames
            // with this command without repeating it.
            return super.createCommandStream(LazyHolder.command);
        }
    }
}
