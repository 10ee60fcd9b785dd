/*
 * Defines the three-byte notification that reports the outcome of a power action: command code,
 * the function acted on (POWER_OFF or RESTART) and a SetResult code. The Factory's accepts
 * validates all three bytes, create wraps bytes that pass, and build writes a new payload and
 * feeds it back through create. build checks the function type before writing anything, so an
 * unsupported type fails with a message that names it.
 */
package com.draratro.songpal.tandemfamily.message.mc1.power;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.SetResult;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class NtfyPowerParam extends PayloadMc1 {

    private static final String logTag = "NtfyPowerParam";

    private NtfyPowerParam(final byte[] data) {
        super(data);
    }

    public FunctionType getInquiredType() {
        return FunctionType.fromCode(getData()[1]);
    }

    /**
     * Index 2 exists because accepts demands exactly three bytes; a byte that decodes to
     * OUT_OF_RANGE was refused by accepts.
     */
    public SetResult getResult() {
        return SetResult.fromCode(getData()[2]);
    }

    public static class Factory extends PayloadMc1.Factory {

        private static class LazyHolder {
            private static final CommandMc1 command = CommandMc1.POWER_NTFY_PARAM;
        }

        @Override
        public boolean accepts(final byte[] data) {
            if (!super.accepts(data)) {
                return false;
            }

            // The exact length of three is what makes reading data[1] and data[2] below safe.
            if (data.length != 3) {
                return false;
            }
            if (data[0] != Factory.LazyHolder.command.getCode()) {
                return false;
            }

            // Inquired Type
            final FunctionType inquiredType = FunctionType.fromCode(data[1]);
            // POWER_OFF and RESTART fall through to break and continue to the result check; every
            // other function type rejects the payload at once.
            switch (inquiredType) {
                case POWER_OFF:
                case RESTART:
                    break;

                default:
                    return false;
            }

            // Result
            return SetResult.fromCode(data[2]) != SetResult.OUT_OF_RANGE;
        }

        @Override
        public NtfyPowerParam create(final byte[] data) throws TandemException {
            if (!accepts(data)) {
                SpLog.warn(logTag, "invalid payload !");
                throw new TandemException("invalid payload !", data);
            }

            return new NtfyPowerParam(data);
        }

        /**
         * The switch only guards the type; a result that accepts rejects still reaches create and
         * is rethrown as IllegalArgumentException.
         */
        public NtfyPowerParam build(final FunctionType inquiredType, final SetResult result) {
            switch (inquiredType) {
                case POWER_OFF:
                case RESTART:
                    break;

                default:
                    throw new IllegalArgumentException("programing error ! : unexpected inquiredType = "
                            + inquiredType);
            }

            final ByteArrayOutputStream stream = super.createCommandStream(Factory.LazyHolder.command);

            // inquired type
            stream.write(inquiredType.getCode());

            // result
            stream.write(result.getCode());

            // A TandemException here can only come from accepts rejecting bytes this method wrote,
            // so it is rethrown as unchecked.
            try {
                return create(stream.toByteArray());
            } catch (final TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }

    }

}
