/*
 * Represents a source-change capability request: exactly two bytes, the command code and then a
 * function-type byte that must decode to SOURCE_CHANGE. The nested Factory checks received bytes
 * with accepts and also builds outgoing requests. Both paths run through create(byte[]), so every
 * instance holds bytes that passed accepts.
 */
package com.draratro.songpal.tandemfamily.message.mc1.sourcechange;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class GetSrcChangeCapability extends PayloadMc1 {

    public FunctionType getFunctionType() {
        // Index 1 is in range because accepts required exactly two bytes before the constructor
        // could run.
        return FunctionType.fromCode(getData()[1]);
    }

    private GetSrcChangeCapability(final byte[] payload) {
        super(payload);
    }

    public static class Factory extends PayloadMc1.Factory {

        @Override
        public boolean accepts(final byte[] payload) {
            if (!super.accepts(payload)) {
                return false;
            }

            // length
            if (payload.length != 2) {
                return false;
            }

            // command
            if (payload[0] != LazyHolder.command.getCode()) {
                return false;
            }

            // function type
            return FunctionType.fromCode(payload[1]) == FunctionType.SOURCE_CHANGE;
        }

        @Override
        public GetSrcChangeCapability create(final byte[] payload) throws TandemException {
            // check
            if (!accepts(payload)) {
                SpLog.warn(tag, "invalid payload !");
                throw new TandemException("invalid payload !", payload);
            }

            return new GetSrcChangeCapability(payload);
        }

        public GetSrcChangeCapability create(final FunctionType ofunc) {
            // create(byte[]) checks the result again, so any FunctionType other than SOURCE_CHANGE
            // is rejected there and comes out as the IllegalArgumentException below.
            final ByteArrayOutputStream os = super.createCommandStream(LazyHolder.command);
            os.write(ofunc.getCode());

            try {
                return create(os.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }

        /**
         * Holds the command constant in a nested class that the JVM initializes only when it is
         * first used.
         */
        private static class LazyHolder {
            private static final CommandMc1 command = CommandMc1.SRC_CHANGE_GET_CAPABILITY;
        }
    }

    private static final String tag = "GetSrcChangeCapability";
}
