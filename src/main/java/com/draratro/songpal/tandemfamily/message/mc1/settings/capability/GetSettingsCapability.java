/*
 * Builds and checks the two-byte request that asks a device for its settings capability. Byte 0 is
 * the settings-get-capability command code and byte 1 is the device-settings function type.
 * buildRequest puts the bytes together and passes them to create, which builds an instance only
 * when accepts agrees. So every instance holds a checked payload, and getFunctionType can read
 * index 1 with no bounds check.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.capability;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class GetSettingsCapability extends PayloadMc1 {

    private static final String logTag = GetSettingsCapability.class.getSimpleName();

//[{{{ STATIC_FACTORY
    private GetSettingsCapability(final byte[] bytes) {
        super(bytes);
    }

    public static class Factory extends  PayloadMc1.Factory {
        /**
         * The command constant sits in a holder class, so it is looked up only when first needed.
         */
        private static class LazyHolder {
            private static final CommandMc1 command = CommandMc1.SETTINGS_GET_CAPABILITY;
        }

        private static final FunctionType functionType = FunctionType.DEVICE_SETTINGS;

        @Override
        public boolean accepts(final byte[] bytes) {
            if (!super.accepts(bytes))
                return false;
            // The payload is exactly two bytes, the command code and then the function type, and
            // any other length is refused before the indexes below are read.
            if (bytes.length != 2)
                return false;

            if (bytes[0] != LazyHolder.command.getCode())
                return false;

            return FunctionType.fromCode(bytes[1]) == functionType;
        }

        @Override
        public GetSettingsCapability create(final byte[] bytes) throws TandemException {
            if (!Factory.this.accepts(bytes)) {
                SpLog.warn(logTag, "invalid payload !");
                throw new TandemException("invalid payload !", bytes);
            }
            return new GetSettingsCapability(bytes);
        }

        public GetSettingsCapability buildRequest() {
            ByteArrayOutputStream baos = super.createCommandStream(LazyHolder.command);
            baos.write(functionType.getCode());

            try {
                return create(baos.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
//}}} STATIC_FACTORY

    public FunctionType getFunctionType() {
        final byte[] bytes = getData();
        return FunctionType.fromCode(bytes[1]);
    }
}
