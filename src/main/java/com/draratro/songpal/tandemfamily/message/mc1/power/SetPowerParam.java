/*
 * Defines the two-byte request for a power action, made of the command code and a function type of
 * POWER_OFF or RESTART. The Factory's accepts checks the command code, the length and the type;
 * create wraps accepted bytes, and build writes a new payload and sends it through create. Unlike
 * NtfyPowerParam.build, this build does not check the type first, so an unsupported type surfaces
 * only as IllegalArgumentException when create rejects it.
 */
package com.draratro.songpal.tandemfamily.message.mc1.power;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;

import java.io.ByteArrayOutputStream;

public final class SetPowerParam extends PayloadMc1 {

    private static final String logTag = "SetPowerParam";

    protected SetPowerParam(final byte[] data) {
        super(data);
    }

    /**
     * Index 1 is in range because accepts requires exactly two bytes before any instance is
     * constructed.
     */
    public FunctionType getInquiredType() {
        return FunctionType.fromCode(getData()[1]);
    }


    public static class Factory extends PayloadMc1.Factory {

        private static class LazyHolder {
            private static final CommandMc1 command = CommandMc1.POWER_SET_PARAM;
        }

        @Override
        public boolean accepts(final byte[] data) {
            if (!super.accepts(data)) {
                return false;
            }

            if (data[0] != LazyHolder.command.getCode()) {
                return false;
            }

            // An exact length of two is what keeps the read of data[1] below in range.
            if (data.length != 2) {
                return false;
            }

            // Inquired Type
            final FunctionType productId = FunctionType.fromCode(data[1]);
            // Only the two power actions pass; any other decoded function type rejects the
            // payload.
            switch (productId) {
                case POWER_OFF:
                case RESTART:
                    return true;

                default:
                    return false;
            }
        }

        @Override
        public SetPowerParam create(final byte[] data) throws TandemException {
            if (!accepts(data)) {
                throw new TandemException("invalid payload !", data);
            }

            return new SetPowerParam(data);
        }

        /**
         * The type is not checked here; create's accepts rejects anything other than POWER_OFF or
         * RESTART.
         */
        public SetPowerParam build(final FunctionType inquiredType) {
            final ByteArrayOutputStream stream = super.createCommandStream(LazyHolder.command);

            // inquired type
            stream.write(inquiredType.getCode());

            // A TandemException means the bytes just written failed accepts, which is rethrown as
            // IllegalArgumentException so callers need not handle a checked exception.
            try {
                return create(stream.toByteArray());
            } catch (final TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }

    }
}
