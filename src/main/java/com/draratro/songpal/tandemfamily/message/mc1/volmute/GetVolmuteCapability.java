/*
 * Represents a two-byte request that pairs the VOLMUTE_GET_CAPABILITY command byte with a volume
 * function type. Instances come only from the nested Factory. Its accepts check guards both paths
 * into the class: parsing received bytes in create and building an outgoing request in
 * createPayload. So every instance has passed that check.
 */
package com.draratro.songpal.tandemfamily.message.mc1.volmute;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.param.VolumeProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class GetVolmuteCapability extends PayloadMc1 {

    private static final String TAG = GetVolmuteCapability.class.getSimpleName();

    private GetVolmuteCapability(final byte[] bytes) {
        super(bytes);
    }

    /**
     * Byte 1 always exists here, because create only constructs from arrays that accepts found to
     * be exactly two bytes long.
     */
    public FunctionType getFunctionType() {
        return FunctionType.fromCode(getData()[1]);
    }

    public static class Factory extends PayloadMc1.Factory {

        /**
         * Holder idiom: COMMAND is initialised when LazyHolder is first touched, on the first
         * accepts or createPayload call.
         */
        private static class LazyHolder {
            private static final CommandMc1 COMMAND = CommandMc1.VOLMUTE_GET_CAPABILITY;
        }

        @Override
        public boolean accepts(final byte[] bytes) {
            if (!super.accepts(bytes)) {
                return false;
            }
            if (bytes.length != 2) {
                return false;
            }
            // A two-byte array carrying any other command code is refused here, even if byte 1 is
            // a volume function.
            if (bytes[0] != LazyHolder.COMMAND.getCode()) {
                return false;
            }
            return VolumeProcessor.isVolumeFunction(FunctionType.fromCode(bytes[1]));
        }

        @Override
        public GetVolmuteCapability create(final byte[] bytes) throws TandemException {
            if (!accepts(bytes)) {
                SpLog.warn(TAG, "invalid payload !");
                throw new TandemException("invalid payload !", bytes);
            }
            return new GetVolmuteCapability(bytes);
        }

        /**
         * Appends the target code to the command stream and runs the result through create. A
         * targetType that isVolumeFunction rejects therefore ends as an unchecked
         * IllegalArgumentException wrapping the TandemException. For create to succeed, the stream
         * must hold exactly one byte before the target code.
         */
        public GetVolmuteCapability createPayload(final FunctionType targetType) {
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
