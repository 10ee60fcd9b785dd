/*
 * Builds and recognizes the four-byte request that asks a device for the status of one setting:
 * command byte, function type byte and two-byte identifier. The Factory's accepts decides which
 * arrays are valid, create wraps an accepted array, and createStatus assembles the bytes and then
 * passes them through create. Outgoing and incoming requests therefore meet the same checks.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.status;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

//    +------------------+-----------------+-----------------+
//    |  Command  (1byte)|FunctionType (1B)| Identifier (2B) |
//    +------------------+-----------------+-----------------+
public final class GetSettingsStatus extends PayloadMc1 {
    private static final String logTag = GetSettingsStatus.class.getSimpleName();

    private GetSettingsStatus(byte[] data) {
        super(data);
    }

    /**
     * Reads the function type from byte 1; accepts has already limited it to the listed setting
     * types.
     */
    public FunctionType getFunctionType() {
        return FunctionType.fromCode(getData()[1]);
    }

    public static class Factory extends PayloadMc1.Factory {
        /**
         * Per Java class-initialization rules, the holder class is initialized on first use of
         * command, so the constant is resolved lazily.
         */
        private static class LazyHolder {
            private static final CommandMc1 command = CommandMc1.SETTINGS_GET_STATUS;
        }

        /**
         * Rejects anything not exactly 1 + 1 + 2 bytes, any other command byte, and any function
         * type not among the 18 listed setting types.
         */
        @Override
        public boolean accepts(byte[] data) {
            if (!super.accepts(data)) return false;
            if (data.length != 1 + 1 + 2) return false;
            if (data[0] != LazyHolder.command.getCode()) return false;
            switch (FunctionType.fromCode(data[1])) {
                case DEVICE_SETTING_STRING:
                case DEVICE_SETTING_BOOLEAN:
                case DEVICE_SETTING_ENUM_STRING:
                case DEVICE_SETTING_ENUM_INT:
                case DEVICE_SETTING_ENUM_FLOAT:
                case DEVICE_SETTING_RANGE_INT:
                case DEVICE_SETTING_RANGE_FLOAT:
                case DEVICE_SETTING_EXECUTABLE_ACC_OP:
                case DEVICE_SETTING_EXECUTABLE_APP_OP:
                case DEVICE_SETTING_DIRECTORY:
                case DEVICE_SETTING_WEB_URL:
                case DEVICE_SETTING_CONCIERGE:
                case DEVICE_SETTING_SOUND_FIELD:
                case DEVICE_SETTING_LIGHTING:
                case DEVICE_SETTING_FW_UPDATE_ACC:
                case DEVICE_SETTING_TIMEZONE:
                case DEVICE_SETTING_EQ_WITH_PRESETS:
                case DEVICE_SETTING_EQ_WITHOUT_PRESETS:
                    return true;
                default:
                    SpLog.debug(logTag, "invalid inquired type !");
                    return false;
            }
        }

        @Override
        public GetSettingsStatus create(byte[] data) throws TandemException {
            // Validation is repeated here so every wrapped array has passed accepts.
            if (!accepts(data)) {
                SpLog.warn(logTag, "invalid payload !");
                throw new TandemException("invalid payload !", data);
            }
            return new GetSettingsStatus(data);
        }

        /**
         * Writes the type code and identifier after the command stream's prefix. Because create
         * revalidates, a function type outside the accepted list raises IllegalArgumentException
         * instead of returning a request.
         */
        public GetSettingsStatus createStatus(FunctionType type, int identifier) {
            ByteArrayOutputStream stream = super.createCommandStream(LazyHolder.command);
            stream.write(type.getCode());
            try {
                stream.write(ByteDump.intToTwoBytes(identifier));
            } catch (IOException e) {
                // OutputStream.write(byte[]) declares IOException; it is rethrown unchecked.
                throw new IllegalArgumentException("programing error !", e);
            }
            try {
                return create(stream.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }

    }

}
