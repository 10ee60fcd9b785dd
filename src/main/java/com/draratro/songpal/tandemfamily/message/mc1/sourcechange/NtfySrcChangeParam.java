/*
 * Represents a source-change parameter notification: the notify command code, followed by bytes
 * whose layout SrcChangeProcessor both checks and writes. The nested Factory accepts a payload
 * only if the command matches and the processor approves it. Both create methods go through that
 * check.
 */
package com.draratro.songpal.tandemfamily.message.mc1.sourcechange;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.tandemfamily.message.mc1.sourcechange.processor.SrcChangeProcessor;

import java.io.ByteArrayOutputStream;

public final class NtfySrcChangeParam extends PayloadMc1 {

    public FunctionType getFunctionType() {
        // Decodes with the same processor that checked the payload in accepts.
        return SrcChangeProcessor.getFunctionType(getData());
    }

    protected NtfySrcChangeParam(final byte[] payload) {
        super(payload);
    }

    public static class Factory extends PayloadMc1.Factory {

        @Override
        public boolean accepts(final byte[] payload) {
            if (!super.accepts(payload)) {
                return false;
            }

            // command
            if (payload[0] != LazyHolder.command.getCode()) {
                return false;
            }

            // Every check past the command byte belongs to the processor; this class tests no
            // length itself.
            return SrcChangeProcessor.isSourceChangePayload(payload);
        }

        @Override
        public NtfySrcChangeParam create(final byte[] payload) throws TandemException {
            // check
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }

            return new NtfySrcChangeParam(payload);
        }

        public NtfySrcChangeParam create(final FunctionType ofunc) {
            final ByteArrayOutputStream os = super.createCommandStream(LazyHolder.command);
            // The processor writes the fields after the command byte, and create(byte[]) then
            // checks them again, turning any rejection into an IllegalArgumentException.
            SrcChangeProcessor.writeSourceChange(os, ofunc);

            try {
                return create(os.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }

        private static class LazyHolder {
            private static final CommandMc1 command = CommandMc1.SRC_CHANGE_NTFY_PARAM;
        }
    }

    private static final String tag = "NtfySrcChangeParam";
}
