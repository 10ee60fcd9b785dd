/*
 * Base of the volume and mute notification payloads: the VOLMUTE_NTFY_PARAM command byte, a
 * function type byte, then data whose shape depends on that type. The base Factory parses incoming
 * bytes by checking the command and that a type byte exists. It then hands the array to the
 * subclass factory for that type, which repeats the base check and adds its own. Subclass
 * factories also start outgoing payloads with newStream and validate them through their own
 * create.
 */
package com.draratro.songpal.tandemfamily.message.mc1.volmute;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * Abstract, so callers get a concrete subtype from Factory.create and must cast to reach getVolume
 * or getMute.
 */
public abstract class NtfyVolmuteParam extends PayloadMc1 {

    private static final String TAG = NtfyVolmuteParam.class.getSimpleName();

    protected NtfyVolmuteParam(final byte[] bytes) {
        super(bytes);
    }

    public static class Factory extends PayloadMc1.Factory {

        private static class LazyHolder {
            private static final CommandMc1 COMMAND = CommandMc1.VOLMUTE_NTFY_PARAM;
        }

        @Override
        public boolean accepts(final byte[] bytes) {
            // the function type byte must follow the command byte
            return super.accepts(bytes)
                    && bytes[0] == LazyHolder.COMMAND.getCode()
                    && 1 < bytes.length;
        }

        /**
         * Each listed case builds a fresh subtype factory and returns its create result, and that
         * factory's TandemException for malformed data propagates unchanged. For example, byte 1 =
         * MUTE_CYCLIC yields an NtfyVolmuteParamCyclicMute or an exception, never a bare base
         * instance.
         */
        @Override
        public NtfyVolmuteParam create(final byte[] bytes) throws TandemException {
            if (!accepts(bytes)) {
                throw new TandemException("invalid payload !", bytes);
            }
            // hand the payload to the factory matching its function type
            final FunctionType type = FunctionType.fromCode(bytes[1]);
            switch (type) {
                case DIRECT_VOLUME_CTRL:
                    return new NtfyVolmuteParamDirectVolCtrl.Factory().create(bytes);
                case DIRECT_SUBWOOFER_VOLUME_CTRL:
                    return new NtfyVolmuteParamDirectSwVolCtrl.Factory().create(bytes);
                case DIRECT_REAR_VOLUME_CTRL:
                    return new NtfyVolmuteParamDirectRearVolCtrl.Factory().create(bytes);
                case UPDOWN_VOLUME_CTRL:
                    return new NtfyVolmuteParamUpdownVolCtrl.Factory().create(bytes);
                case UPDOWN_SUBWOOFER_VOLUME_CTRL:
                    return new NtfyVolmuteParamUpdownSwVolCtrl.Factory().create(bytes);
                case UPDOWN_REAR_VOLUME_CTRL:
                    return new NtfyVolmuteParamUpdownRearVolCtrl.Factory().create(bytes);
                case MUTE_DIRECT:
                    return new NtfyVolmuteParamDirectMute.Factory().create(bytes);
                case MUTE_CYCLICAL:
                    return new NtfyVolmuteParamCyclicMute.Factory().create(bytes);
                // Any function type outside these eight cases ends here, including codes that are
                // valid in other commands.
                default:
                    SpLog.warn(TAG, "invalid inquired type !");
                    throw new TandemException("invalid inquired type ! : " + TAG, bytes);
            }
        }

        /**
         * Package-private, so only classes in this package can use it to begin a payload with the
         * notify command before writing their type-specific bytes.
         */
        ByteArrayOutputStream newStream() {
            return super.createCommandStream(LazyHolder.COMMAND);
        }
    }
}
