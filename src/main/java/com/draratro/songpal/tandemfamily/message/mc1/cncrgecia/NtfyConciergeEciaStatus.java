/*
 * Base type for status-change notifications. Byte 0 is the CNCRGECIA_NTFY_STATUS command code and
 * byte 1 is the function whose status changed. The Factory checks this header, and create(byte[])
 * dispatches on byte 1 to the subclass factory. For ECIA_BT, that factory requires exactly three
 * bytes with an ENABLE or DISABLE code at index 2. createStream lets that factory start its own
 * frames with the same command.
 */
package com.draratro.songpal.tandemfamily.message.mc1.cncrgecia;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * Notifies a change of a function's status.
 */
public abstract class NtfyConciergeEciaStatus extends PayloadMc1 {

    /** Log tag. */
    private static final String logTag = NtfyConciergeEciaStatus.class.getSimpleName();

    /**
     * @param data the data to wrap.
     */
    protected NtfyConciergeEciaStatus(final byte[] data) {
        super(data);
    }

    private static class LazyHolder {
        /** {@link CommandMc1} */
        private static final CommandMc1 command = CommandMc1.CNCRGECIA_NTFY_STATUS;
    }

    /**
     * Factory.
     */
    public static class Factory extends PayloadMc1.Factory {

        @Override
        public boolean accepts(final byte[] data) {
            // At least two bytes must be present so that create can read the function code at
            // index 1.
            return super.accepts(data)
                    && data[0] == LazyHolder.command.getCode()
                    && 1 < data.length;
        }

        @Override
        public NtfyConciergeEciaStatus create(final byte[] data) throws TandemException {
            if (!accepts(data)) {
                throw new TandemException("invalid payload !", data);
            }
            final FunctionType notifiedType = FunctionType.fromCode(data[1]);
            // Only ECIA_BT is dispatched. CONCIERGE, ECIA_NW and unrecognized codes are logged and
            // rejected with TandemException.
            switch (notifiedType) {
            case ECIA_BT:
                return new NtfyConciergeEciaStatusEciaBt.Factory().create(data);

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
            // Package-private so that the subclass factory can begin its frames with this command.
            return super.createCommandStream(LazyHolder.command);
        }
    }
}
