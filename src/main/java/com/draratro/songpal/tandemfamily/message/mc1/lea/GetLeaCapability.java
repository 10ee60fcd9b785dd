/*
 * Represents the request message that asks a device for its LEA capability: a two-byte payload of
 * command code followed by an inquired-type byte. Its Factory validates received bytes through
 * accepts and builds new requests from a LeaInquiredType. Both creation paths go through accepts,
 * so an instance exists only for a payload that passed every check.
 */
package com.draratro.songpal.tandemfamily.message.mc1.lea;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.tandemfamily.message.mc1.lea.param.LeaInquiredType;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public class GetLeaCapability extends PayloadMc1 {
    private static final String tag = GetLeaCapability.class.getSimpleName();

    private GetLeaCapability(byte[] payload) {
        super(payload);
    }

    /**
     * Reads index 1 of getData(), the inquired-type position that the factory checked when the
     * object was created.
     */
    public LeaInquiredType getInquiredType() {
        return LeaInquiredType.fromValue(getData()[1]);
    }

    public static class Factory extends PayloadMc1.Factory  {

        private static class LazyHolder {
            private static final CommandMc1 command = CommandMc1.LEA_GET_CAPABILITY;

        }

        @Override
        public boolean accepts(byte[] payload) {
            // The base checks run first. The length check then ensures that indexes 0 and 1 exist
            // before they are read.
            if (!super.accepts(payload)) {
                return false;
            }

            if (payload.length != 2) {
                return false;
            }

            if (payload[0] != Factory.LazyHolder.command.getCode()) {
                return false;
            }

            // Only SINGLE_STREAM and MULTI_STREAM are accepted. Any other decoded type is logged
            // and rejected.
            final LeaInquiredType type = LeaInquiredType.fromValue(payload[1]);
            switch (type) {
                case SINGLE_STREAM:
                case MULTI_STREAM:
                    break;
                default:
                    SpLog.debug(tag,"invalid inquired type !");
                    return false;
            }

            return true;
        }

        @Override
        public GetLeaCapability create(byte[] payload) throws TandemException {
            if (!accepts(payload)) {
                SpLog.warn(tag, "invalid payload !");
                throw new TandemException("invalid payload !", payload);
            }

            return new GetLeaCapability(payload);
        }

        /**
         * Starts the stream for the command, appends the type byte and revalidates through
         * create(byte[]). An inquiredType other than the two stream types fails accepts, and the
         * checked TandemException is rethrown as an unchecked IllegalArgumentException.
         */
        public GetLeaCapability create(LeaInquiredType inquiredType) {
            final ByteArrayOutputStream baos = super.createCommandStream(Factory.LazyHolder.command);
            baos.write(inquiredType.getValue());

            try {
                return create(baos.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
