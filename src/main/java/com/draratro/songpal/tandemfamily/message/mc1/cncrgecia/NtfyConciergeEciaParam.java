/*
 * Base type for parameter-change notifications. Byte 0 is the CNCRGECIA_NTFY_PARAM command code
 * and byte 1 is the function that changed. The Factory checks this shared header. create(byte[])
 * then dispatches on byte 1 to the subclass factory that validates the rest. Subclass factories
 * start their outgoing frames from createStream so that the command byte stays consistent.
 */
package com.draratro.songpal.tandemfamily.message.mc1.cncrgecia;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * Notifies an update of a specific parameter.
 */
public abstract class NtfyConciergeEciaParam extends PayloadMc1 {

    /** Log tag. */
    private static final String logTag = NtfyConciergeEciaParam.class.getSimpleName();

    /**
     * @param data the data to wrap.
     */
    protected NtfyConciergeEciaParam(final byte[] data) {
        super(data);
    }

    private static class LazyHolder {
        /** {@link CommandMc1} */
        private static final CommandMc1 command = CommandMc1.CNCRGECIA_NTFY_PARAM;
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
        public NtfyConciergeEciaParam create(final byte[] data) throws TandemException {
            if (!accepts(data)) {
                throw new TandemException("invalid payload !", data);
            }
            final FunctionType notifiedType = FunctionType.fromCode(data[1]);
            // Only ECIA_BT notifications are dispatched. CONCIERGE, ECIA_NW and unrecognized codes
            // are logged and rejected with TandemException.
            switch (notifiedType) {
            case ECIA_BT:
                return new NtfyConciergeEciaParamEciaBt.Factory().create(data);

            case CONCIERGE:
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
            // Package-private hook that lets the subclass factory build frames beginning with this
            // command.
            return super.createCommandStream(LazyHolder.command);
        }
    }
}
