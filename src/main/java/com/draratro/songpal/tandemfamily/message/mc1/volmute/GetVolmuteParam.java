/*
 * Represents a two-byte request that pairs the VOLMUTE_GET_PARAM command byte with a mute or
 * volume function type. Only the nested Factory constructs instances. Its accepts check is applied
 * both when create parses received bytes and when createPayload builds an outgoing request, so
 * every instance holds a command byte and a type byte.
 */
package com.draratro.songpal.tandemfamily.message.mc1.volmute;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.param.MuteProcessor;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.param.VolumeProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class GetVolmuteParam extends PayloadMc1 {

    private static final String TAG = GetVolmuteParam.class.getSimpleName();

    private GetVolmuteParam(final byte[] bytes) {
        super(bytes);
    }

    /**
     * Safe to index byte 1 because create only accepts arrays of exactly two bytes.
     */
    public FunctionType getFunctionType() {
        return FunctionType.fromCode(getData()[1]);
    }

    public static class Factory extends PayloadMc1.Factory {

        private static class LazyHolder {
            /**
             * Holder idiom: COMMAND is initialised on first use of LazyHolder, not when Factory is
             * loaded.
             */
            private static final CommandMc1 COMMAND = CommandMc1.VOLMUTE_GET_PARAM;
        }

        @Override
        public boolean accepts(final byte[] bytes) {
            if (!super.accepts(bytes)) {
                return false;
            }
            if (bytes.length != 2) {
                return false;
            }
            if (bytes[0] != LazyHolder.COMMAND.getCode()) {
                return false;
            }
            // Unlike the capability request, either family of function type passes: MuteProcessor
            // is asked first, then VolumeProcessor.
            return MuteProcessor.isMuteFunction(FunctionType.fromCode(bytes[1]))
                    || VolumeProcessor.isVolumeFunction(FunctionType.fromCode(bytes[1]));
        }

        @Override
        public GetVolmuteParam create(final byte[] bytes) throws TandemException {
            if (!accepts(bytes)) {
                SpLog.warn(TAG, "invalid payload !");
                throw new TandemException("invalid payload !", bytes);
            }
            return new GetVolmuteParam(bytes);
        }

        /**
         * Builds the command stream, appends the target code and validates it through create. A
         * targetType neither processor recognises becomes an IllegalArgumentException carrying the
         * TandemException as its cause.
         */
        public GetVolmuteParam createPayload(final FunctionType targetType) {
            ByteArrayOutputStream stream = super.createCommandStream(LazyHolder.COMMAND);
            stream.write(targetType.getCode());
            try {
                return create(stream.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
