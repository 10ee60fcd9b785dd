/*
 * Base class for notifications that report the value of one device setting, with each concrete
 * subclass handling one kind of setting. The base Factory checks the command code and that byte 1
 * names a supported kind. Its create then reads that kind and passes the bytes to the matching
 * subclass factory, whose own accepts adds the checks for that kind. Subclass factories override
 * accepts and create, call this accepts first through super, and use newStream so their payloads
 * start with the notification command.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.param;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public abstract class NtfySettingsParam extends PayloadMc1 {

    private static final String logTag = NtfySettingsParam.class.getSimpleName();

// [{{ STATIC_FACTORY
    protected NtfySettingsParam(final byte[] bytes) {
        super(bytes);
    }

    /**
     * An instance can parse an incoming notification of any kind directly, since create picks the
     * subclass from byte 1.
     */
    public static class Factory extends PayloadMc1.Factory {
        private static class LazyHolder {
            private static final CommandMc1 command = CommandMc1.SETTINGS_NTFY_PARAM;
        }

        @Override
        public boolean accepts(final byte[] bytes)
        {
            if (!super.accepts(bytes))
                return false;
            // The command code is at index 0, and a second byte must follow for the kind of
            // setting.
            if (bytes[0] != LazyHolder.command.getCode())
                return false;

            if (bytes.length <= 1)
                return false;

            // Fourteen kinds are accepted. Compared with GetSettingsParam, this list adds firmware
            // update and executable accessory operation. Directory and executable app operation
            // are refused, and the equalizer kinds and unknown codes reach the final false.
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
                case DEVICE_SETTING_FW_UPDATE_ACC:
                case DEVICE_SETTING_TIMEZONE:
                case DEVICE_SETTING_EXECUTABLE_ACC_OP:
                    return true;
                case DEVICE_SETTING_DIRECTORY:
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
        public NtfySettingsParam create(final byte[] bytes) throws TandemException {
            // Checks the shared header before dispatching. The chosen subclass factory then checks
            // the same bytes again with its own accepts, which runs this check too.
            if (!accepts(bytes))
                throw new TandemException("invalid payload !", bytes);

            final FunctionType functionType = FunctionType.fromCode(bytes[1]);

            // Each accepted kind maps to a new factory of its subclass, whose create returns the
            // typed instance or throws TandemException. The throwing branches list the kinds that
            // accepts refuses.
            switch (functionType) {
                case DEVICE_SETTING_STRING:
                    return (new NtfySettingsParamString.Factory()).create(bytes);
                case DEVICE_SETTING_BOOLEAN:
                    return (new NtfySettingsParamBoolean.Factory()).create(bytes);
                case DEVICE_SETTING_ENUM_STRING:
                    return (new NtfySettingsParamEnumString.Factory()).create(bytes);
                case DEVICE_SETTING_ENUM_INT:
                    return (new NtfySettingsParamEnumInteger.Factory()).create(bytes);
                case DEVICE_SETTING_ENUM_FLOAT:
                    return (new NtfySettingsParamEnumFloat.Factory()).create(bytes);
                case DEVICE_SETTING_RANGE_INT:
                    return (new NtfySettingsParamRangeInteger.Factory()).create(bytes);
                case DEVICE_SETTING_RANGE_FLOAT:
                    return (new NtfySettingsParamRangeFloat.Factory()).create(bytes);
                case DEVICE_SETTING_EXECUTABLE_ACC_OP:
                    return (new NtfySettingsParamExecutableAccOperation.Factory()).create(bytes);
                case DEVICE_SETTING_EXECUTABLE_APP_OP:
                case DEVICE_SETTING_DIRECTORY:
                    SpLog.debug(logTag, "invalid inquired type !");
                    throw new TandemException("invalid inquired type !", bytes);
                case DEVICE_SETTING_WEB_URL:
                    return (new NtfySettingsParamWebUrl.Factory()).create(bytes);
                case DEVICE_SETTING_CONCIERGE:
                    return (new NtfySettingsParamConcierge.Factory()).create(bytes);
                case DEVICE_SETTING_SOUND_FIELD:
                    return (new NtfySettingsParamSoundField.Factory()).create(bytes);
                case DEVICE_SETTING_LIGHTING:
                    return (new NtfySettingsParamLighting.Factory()).create(bytes);
                case DEVICE_SETTING_FW_UPDATE_ACC:
                    return (new NtfySettingsParamFwUpdate.Factory()).create(bytes);
                case DEVICE_SETTING_TIMEZONE:
                    return (new NtfySettingsParamTimezone.Factory()).create(bytes);
                case DEVICE_SETTING_EQ_WITH_PRESETS:
                case DEVICE_SETTING_EQ_WITHOUT_PRESETS:
                    SpLog.debug(logTag, "invalid inquired type !");
                    throw new TandemException("invalid inquired type !", bytes);
                default:
                    SpLog.debug(logTag, "invalid inquired type !");
                    throw new TandemException("invalid inquired type !", bytes);
            }
        }

        /* package */ ByteArrayOutputStream newStream() {
            return super.createCommandStream(LazyHolder.command);
        }
    }
// }}} STATIC_FACTORY
}
