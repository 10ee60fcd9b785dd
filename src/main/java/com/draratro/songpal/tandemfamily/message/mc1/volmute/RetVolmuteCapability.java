/*
 * Parses capability return payloads of the VOLMUTE_RET_CAPABILITY command into one of six typed
 * subclasses, chosen by the function-type byte. The shared Factory checks that byte 0 holds the
 * command code and that a byte 1 exists. create then maps byte 1 through FunctionType.fromCode and
 * passes the whole array to the matching subclass factory. That factory's accepts runs this same
 * check again and adds its own body check. Subclass factories build outgoing payloads by starting
 * from commandStream and appending their body.
 */
package com.draratro.songpal.tandemfamily.message.mc1.volmute;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * VolMute Return Capability parameter
 */
public abstract class RetVolmuteCapability extends PayloadMc1 {

    private static final String TAG = RetVolmuteCapability.class.getSimpleName();

    protected RetVolmuteCapability(byte[] data) {
        super(data);
    }

    public static class Factory extends PayloadMc1.Factory {

        private static class LazyHolder {
            /**
             * The command constant is read only when a factory method first touches LazyHolder.
             * The same code both matches incoming byte 0 and starts built streams, so incoming and
             * outgoing payloads agree.
             */
            private static final CommandMc1 command = CommandMc1.VOLMUTE_RET_CAPABILITY;
        }

        @Override
        public boolean accepts(byte[] data) {
            // At least two bytes are required because create reads the function type from data[1];
            // for example, an array holding only the command code is rejected here.
            return super.accepts(data)
                    && data[0] == LazyHolder.command.getCode() && 1 < data.length;
        }

        @Override
        public RetVolmuteCapability create(byte[] data) throws TandemException {
            if (! accepts(data)) {
                throw new TandemException("invalid payload !", data);
            }

            final FunctionType functionType = FunctionType.fromCode(data[1]);

            // Each case calls the subclass factory's create directly, so the subclass's own
            // accepts still runs and can reject a body whose layout does not fit its range check.
            switch (functionType) {

            case DIRECT_VOLUME_CTRL:
                return new RetVolmuteCapabilityDirectVolCtrl.Factory().create(data);

            case DIRECT_SUBWOOFER_VOLUME_CTRL:
                return new RetVolmuteCapabilityDirectSwVolCtrl.Factory().create(data);

            case DIRECT_REAR_VOLUME_CTRL:
                return new RetVolmuteCapabilityDirectRearVolCtrl.Factory().create(data);

            case UPDOWN_VOLUME_CTRL:
                return new RetVolmuteCapabilityUpdownVolCtrl.Factory().create(data);

            case UPDOWN_SUBWOOFER_VOLUME_CTRL:
                return new RetVolmuteCapabilityUpdownSwVolCtrl.Factory().create(data);

            case UPDOWN_REAR_VOLUME_CTRL:
                return new RetVolmuteCapabilityUpdownRearVolCtrl.Factory().create(data);

            // A function type with no case here ends in a TandemException, never a null result, so
            // callers of create always get a typed subclass or an exception.
            default:
                SpLog.debug(TAG, "invalid inquired type !");
                throw new TandemException("invalid inquired type !", data);
            }
        }

        /**
         * Package-private, so only factories in this package can start a stream that already holds
         * the command code; subclass build methods append their body to it.
         */
        ByteArrayOutputStream commandStream() {
            return super.createCommandStream(LazyHolder.command);
        }
    }
}
