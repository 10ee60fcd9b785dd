/*
 * Represents a source-change parameter request under the get-param command, with the same layout
 * as the capability request: two bytes, the command code and a function-type byte that must decode
 * to SOURCE_CHANGE. Instances come only from the nested Factory. Both of its create methods end in
 * accepts, so an object never holds a payload that was not checked.
 */
package com.draratro.songpal.tandemfamily.message.mc1.sourcechange;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class GetSrcChangeParam extends PayloadMc1 {

    public FunctionType getFunctionType() {
        // Reading index 1 is safe because accepts rejected any payload whose length is not two.
        return FunctionType.fromCode(getData()[1]);
    }

    private GetSrcChangeParam(final byte[] payload) {
        super(payload);
    }

    public static class Factory extends PayloadMc1.Factory {

        @Override
        public boolean accepts(final byte[] payload) {
            // The base checks run first, and the length test below then protects the reads of
            // indices 0 and 1.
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
            final FunctionType functionType = FunctionType.fromCode(payload[1]);
            return functionType == FunctionType.SOURCE_CHANGE;

        }

        @Override
        public GetSrcChangeParam create(final byte[] payload) throws TandemException {
            // check
            if (!accepts(payload)) {
                SpLog.warn(tag, "invalid payload !");
                throw new TandemException("invalid payload !", payload);
            }

            return new GetSrcChangeParam(payload);
        }

        public GetSrcChangeParam create(final FunctionType ofunc) {
            final ByteArrayOutputStream os = super.createCommandStream(LazyHolder.command);
            // Appends the function code after the command byte. The call to create(byte[]) then
            // checks the two-byte result before any object is returned.
            os.write(ofunc.getCode());

            try {
                return create(os.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }

        private static class LazyHolder {
            private static final CommandMc1 command = CommandMc1.SRC_CHANGE_GET_PARAM;
        }
    }

    private static final String tag = "GetSrcChangeParam";
}
