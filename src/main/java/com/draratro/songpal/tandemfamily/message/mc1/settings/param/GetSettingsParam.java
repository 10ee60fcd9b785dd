/*
 * Builds and checks the four-byte request for the current value of one device setting. It holds
 * the settings-get-param command code, the kind of setting as a function type, and a two-byte
 * product code. buildRequest writes these fields and passes the bytes to create, which rejects
 * them unless accepts agrees. So an instance always has four bytes and a function type from the
 * accepted list.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.param;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class GetSettingsParam extends PayloadMc1 {

    private static final String logTag = GetSettingsParam.class.getSimpleName();

//[[[ STATIC_FACTORY
    private GetSettingsParam(final byte[] bytes) {
        super(bytes);
    }

    public static class Factory extends PayloadMc1.Factory {
        private static class LazyHolder {
            private static final CommandMc1 command = CommandMc1.SETTINGS_GET_PARAM;
        }

        @Override
        public boolean accepts(final byte[] bytes)
        {
            if (!super.accepts(bytes))
                return false;
            // The length is fixed at four: the command, the function type, then the two bytes
            // written from valueProductCode.
            if (bytes.length != 4)
                return false;

            if (bytes[0] != Factory.LazyHolder.command.getCode())
                return false;

            // Only the twelve kinds that return true can be requested. The directory,
            // firmware-update and two executable-operation kinds are refused outright, and the two
            // equalizer kinds and any other code fall through to the final false.
            switch (FunctionType.fromCode(bytes[1])) {
                case DEVICE_SETTING_STRING:
                case DEVICE_SETTING_BOOLEAN:
                case DEVICE_SETTING_ENUM_STRING:
                case DEVICE_SETTING_ENUM_INT:
                case DEVICE_SETTING_ENUM_FLOAT:
                case DEVICE_SETTING_RANGE_INT:
                case DEVICE_SETTING_RANGE_FLOAT:
                case DEVICE_SETTING_WEB_URL:
                case DEVICE_SETTING_CONCIERGE:
                case DEVICE_SETTING_SOUND_FIELD:
                case DEVICE_SETTING_LIGHTING:
                case DEVICE_SETTING_TIMEZONE:
                    return true;
                case DEVICE_SETTING_DIRECTORY:
                case DEVICE_SETTING_FW_UPDATE_ACC:
                case DEVICE_SETTING_EXECUTABLE_ACC_OP:
                case DEVICE_SETTING_EXECUTABLE_APP_OP:
                    return false;
                case DEVICE_SETTING_EQ_WITH_PRESETS:
                case DEVICE_SETTING_EQ_WITHOUT_PRESETS:
                    break;
                default:
                    SpLog.debug(logTag, "unexpected Settings Capability inquired type !!");
                    break;
            }
            return false;
        }

        @Override
        public GetSettingsParam create(final byte[] bytes) throws TandemException {
            if (!Factory.this.accepts(bytes)) {
                SpLog.warn(logTag, "invalid payload !");
                throw new TandemException("invalid payload !", bytes);
            }
            return new GetSettingsParam(bytes);
        }

        /**
         * For example, DEVICE_SETTING_BOOLEAN with a product code gives the command byte, the
         * boolean type code, then the two product-code bytes. Any inquiredType outside the
         * accepted list makes create fail, and that comes out as an IllegalArgumentException.
         */
        public GetSettingsParam buildRequest(final FunctionType inquiredType, final int valueProductCode) {
            ByteArrayOutputStream baos = super.createCommandStream(LazyHolder.command);
            baos.write(inquiredType.getCode());

            try {
                // The result of intToTwoBytes goes through write(byte[]), whose checked
                // IOException the stream inherits.
                baos.write(ByteDump.intToTwoBytes(valueProductCode));
            } catch (IOException e) {
                throw new IllegalArgumentException("programing error !", e);
            }

            try {
                return create(baos.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
// }}} STATIC_FACTORY

    public FunctionType getFunctionType() {
        // Index 1 holds the kind of setting, and accepts makes sure the payload is long enough to
        // read it.
        final byte[] bytes = getData();
        return FunctionType.fromCode(bytes[1]);
    }
}
