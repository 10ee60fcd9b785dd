/*
 * Recognizes notify-status messages about a device setting and routes each to a subclass chosen by
 * the function type in byte 1. Factory.accepts checks the command byte, that byte 1 exists and
 * that the type is one of 18 setting types. create then hands the same array to that type's own
 * factory, whose accepts calls this one before checking the type-specific layout. newStream gives
 * those factories a stream started with the notify command for building outgoing messages, and the
 * base class itself only wraps the array.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.status;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

//    +----------------------------+--------------------+
//    |  Command (1byte)           |FunctionType (1B)   |
//    +----------------------------+--------------------+

public abstract class NtfySettingsStatus extends PayloadMc1 {
    private static final String logTag = NtfySettingsStatus.class.getSimpleName();

    /**
     * Protected so that only subclasses, after their own validation, wrap a payload.
     */
    protected NtfySettingsStatus(byte[] data) {
        super(data);
    }

    public static class Factory extends PayloadMc1.Factory {
        private static class LazyHolder {
            private static final CommandMc1 command = CommandMc1.SETTINGS_NTFY_STATUS;
        }

        @Override
        public boolean accepts(byte[] data) {
            if (!super.accepts(data)) return false;
            if (data[0] != LazyHolder.command.getCode()) return false;
            // Guards the read of data[1]; a payload holding only the command byte is rejected.
            if (1 >= data.length) return false;
            // This list and the switch in create must stay in step: a type accepted here but
            // missing a case there lands in create's default branch and throws.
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

        /**
         * Each branch builds a fresh subclass factory whose create revalidates the whole array, so
         * a payload that passes accepts here can still be rejected for a bad type-specific layout,
         * and that TandemException reaches the caller.
         */
        @Override
        public NtfySettingsStatus create(byte[] data) throws TandemException {
            if (!accepts(data)) {
                throw new TandemException("invalid payload !", data);
            }
            FunctionType type = FunctionType.fromCode(data[1]);
            switch (type) {
                case DEVICE_SETTING_STRING:
                    return new NtfySettingsStatusString.Factory().create(data);
                case DEVICE_SETTING_BOOLEAN:
                    return new NtfySettingsStatusBoolean.Factory().create(data);
                case DEVICE_SETTING_ENUM_STRING:
                    return new NtfySettingsStatusEnumString.Factory().create(data);
                case DEVICE_SETTING_ENUM_INT:
                    return new NtfySettingsStatusEnumInteger.Factory().create(data);
                case DEVICE_SETTING_ENUM_FLOAT:
                    return new NtfySettingsStatusEnumFloat.Factory().create(data);
                case DEVICE_SETTING_RANGE_INT:
                    return new NtfySettingsStatusRangeInteger.Factory().create(data);
                case DEVICE_SETTING_RANGE_FLOAT:
                    return new NtfySettingsStatusRangeFloat.Factory().create(data);
                case DEVICE_SETTING_EXECUTABLE_ACC_OP:
                    return new NtfySettingsStatusExecutableAccOp.Factory().create(data);
                case DEVICE_SETTING_EXECUTABLE_APP_OP:
                    return new NtfySettingsStatusExecutableAppOp.Factory().create(data);
                case DEVICE_SETTING_DIRECTORY:
                    return new NtfySettingsStatusDirectory.Factory().create(data);
                case DEVICE_SETTING_WEB_URL:
                    return new NtfySettingsStatusWebUrl.Factory().create(data);
                case DEVICE_SETTING_CONCIERGE:
                    return new NtfySettingsStatusConcierge.Factory().create(data);
                case DEVICE_SETTING_SOUND_FIELD:
                    return new NtfySettingsStatusSoundField.Factory().create(data);
                case DEVICE_SETTING_LIGHTING:
                    return new NtfySettingsStatusLightning.Factory().create(data);
                case DEVICE_SETTING_FW_UPDATE_ACC:
                    return new NtfySettingsStatusFwUpdate.Factory().create(data);
                case DEVICE_SETTING_TIMEZONE:
                    return new NtfySettingsStatusTimezone.Factory().create(data);
                case DEVICE_SETTING_EQ_WITH_PRESETS:
                    return new NtfySettingsStatusEqWithPresets.Factory().create(data);
                case DEVICE_SETTING_EQ_WITHOUT_PRESETS:
                    return new NtfySettingsStatusEqWithoutPresets.Factory().create(data);
                // Reached only by a type that accepts allowed but that has no case above.
                default:
                    SpLog.debug(logTag, "invalid inquired type !");
                    throw new TandemException("invalid inquired type !", data);
            }
        }

        /**
         * Package-private so the subclass factories in this package can start outgoing messages
         * with this command.
         */
        ByteArrayOutputStream newStream() {
            return super.createCommandStream(LazyHolder.command);
        }
    }
}
