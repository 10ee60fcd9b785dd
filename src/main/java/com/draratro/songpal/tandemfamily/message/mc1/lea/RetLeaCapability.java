/*
 * Base class for the reply that carries LEA capability data. Its Factory performs only the common
 * checks: command code at byte 0 and at least two bytes. It then reads the inquired type at byte 1
 * and hands the payload to the single-stream or multi-stream subclass factory, which applies the
 * stricter length and address checks and builds the concrete object. newStream gives those
 * subclass factories a stream already started for the reply command.
 */
package com.draratro.songpal.tandemfamily.message.mc1.lea;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.tandemfamily.message.mc1.lea.param.LeaInquiredType;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public class RetLeaCapability extends PayloadMc1 {

    private static final String tag = RetLeaCapability.class.getSimpleName();

    protected RetLeaCapability(byte[] payload) {
        super(payload);
    }

    public LeaInquiredType getInquiredType() {
        return LeaInquiredType.fromValue(getData()[1]);
    }


    public static class Factory extends PayloadMc1.Factory  {

        private static class LazyHolder {
            private static final CommandMc1 command = CommandMc1.LEA_RET_CAPABILITY;

        }

        @Override
        public boolean accepts(byte[] payload) {
            // The conditions are evaluated left to right and stop at the first false one; the
            // final check guarantees that byte 1 exists when create reads it.
            return (super.accepts(payload) &&
                    payload[0] == Factory.LazyHolder.command.getCode() &&
                            1 < payload.length)
                    ? true : false;
        }

        @Override
        public RetLeaCapability create(byte[] payload) throws TandemException {
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }

            // Creates a fresh subclass factory on each call. That factory re-runs its own accepts,
            // so a SINGLE_STREAM payload of the wrong length throws TandemException from there.
            final LeaInquiredType type = LeaInquiredType.fromValue(payload[1]);
            switch (type) {
                case SINGLE_STREAM:
                    return new RetLeaCapabilitySingleStream.Factory().create(payload);
                case MULTI_STREAM:
                    return new RetLeaCapabilityMultiStream.Factory().create(payload);
                default:
                    SpLog.warn(tag, "invalid inquired type !");
                    throw new TandemException("invalid inquired type ! : " + tag, payload);
            }
        }


        ByteArrayOutputStream newStream() {
            return super.createCommandStream(Factory.LazyHolder.command);
        }

    }
}
