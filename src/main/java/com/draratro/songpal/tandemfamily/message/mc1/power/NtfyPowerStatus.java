/*
 * Base type and dispatching factory for power status notifications. accepts checks only the
 * command code and that a second byte exists; create then picks a subclass factory by that byte,
 * which applies its own, stricter checks to the rest. Subclass factories obtain a stream for this
 * command through newCommandStream.
 */
package com.draratro.songpal.tandemfamily.message.mc1.power;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public abstract class NtfyPowerStatus extends PayloadMc1 {

    private static final String logTag = "NtfyPowerStatus";

    protected NtfyPowerStatus(final byte[] data) {
        super(data);
    }

    public FunctionType getInquiredType() {
        return FunctionType.fromCode(getData()[1]);
    }

    public static class Factory extends PayloadMc1.Factory {

        private static class LazyHolder {
            private static final CommandMc1 command = CommandMc1.POWER_NTFY_STATUS;
        }

        @Override
        public boolean accepts(final byte[] data) {
            // A true result guarantees at least two bytes, so create and getInquiredType can read
            // data[1].
            if (!(super.accepts(data) && data[0] == LazyHolder.command.getCode() && 1 < data.length)) {
                return false;
            }

            return true;
        }

        @Override
        public NtfyPowerStatus create(final byte[] data) throws TandemException {
            if (!accepts(data)) {
                throw new TandemException("invalid payload !", data);
            }

            final FunctionType inquiredType = FunctionType.fromCode(data[1]);

            // BATTERY_LEVEL delegates to its own factory, whose create can still throw if the
            // remaining bytes fail its checks; any other type throws here.
            switch (inquiredType) {
                case BATTERY_LEVEL:
                    return new NtfyPowerStatusBatteryLevel.Factory().create(data);
                default: {
                    SpLog.debug(logTag, "invalid inquired type !");
                    throw new TandemException("invalid inquired type !", data);
                }
            }
        }

        /**
         * Package-private, so subclass factories in this package can start a payload under this
         * command.
         */
        ByteArrayOutputStream newCommandStream() {
            return super.createCommandStream(LazyHolder.command);
        }
    }

}
