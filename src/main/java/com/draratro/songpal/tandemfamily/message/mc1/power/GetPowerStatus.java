/*
 * Defines the two-byte request payload that asks for power status: the command code, then the
 * function being queried. The nested Factory checks raw bytes in accepts, wraps them in create,
 * and assembles new payloads in build, which passes its bytes back through create so built and
 * received payloads meet the same checks. Only BATTERY_LEVEL is accepted as the queried function.
 */
package com.draratro.songpal.tandemfamily.message.mc1.power;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class GetPowerStatus extends PayloadMc1 {

    private static final String logTag = "GetPowerStatus";

    private GetPowerStatus(final byte[] data) {
        super(data);
    }

    /**
     * Reading index 1 is in range because the constructor is private and the factory only
     * constructs from bytes that accepts approved, which requires exactly two.
     */
    public FunctionType getInquiredType() {
        return FunctionType.fromCode(getData()[1]);
    }

    public static class Factory extends PayloadMc1.Factory {

        /**
         * The command lives in a nested holder class, so under JVM class initialisation rules it
         * is resolved when the factory first reads it.
         */
        private static class LazyHolder {
            private static final CommandMc1 command = CommandMc1.POWER_GET_STATUS;
        }

        @Override
        public boolean accepts(final byte[] data) {
            if (!super.accepts(data)) {
                return false;
            }

            // Both the length and the command byte must match before data[1] is decoded below.
            if (data.length != 2) {
                return false;
            }
            if (data[0] != Factory.LazyHolder.command.getCode()) {
                return false;
            }

            final FunctionType inquiredType = FunctionType.fromCode(data[1]);
            switch (inquiredType) {
                case BATTERY_LEVEL:
                    return true;
                default: {
                    SpLog.debug(logTag, "invalid inquired type !");
                    return false;
                }
            }
        }

        @Override
        public GetPowerStatus create(final byte[] data) throws TandemException {
            if (!accepts(data)) {
                SpLog.warn(logTag, "invalid payload !");
                throw new TandemException("invalid payload !", data);
            }

            return new GetPowerStatus(data);
        }

        /**
         * Any type other than BATTERY_LEVEL makes create reject the bytes, which comes out as an
         * unchecked IllegalArgumentException instead of a TandemException.
         */
        public GetPowerStatus build(final FunctionType inquiredType) {
            final ByteArrayOutputStream stream = super.createCommandStream(Factory.LazyHolder.command);

            // Inquired type
            stream.write(inquiredType.getCode());

            try {
                return create(stream.toByteArray());
            } catch (final TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }

    }

}
