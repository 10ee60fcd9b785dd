/*
 * Provides the abstract base and dispatching factory for settings status replies. Factory.accepts
 * checks a raw message in three steps: the inherited PayloadMc1 check, then that byte 0 equals the
 * SETTINGS_RET_STATUS command code, then that byte 1 decodes to one of 18 listed FunctionType
 * values. Factory.create runs the same check, then hands the whole message to the factory of the
 * concrete subclass for that function type, which applies its own validation. createStream gives
 * subclass factories a stream that starts from the same command.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.status;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * Reply carrying the status of a settings item; the concrete type is chosen by the function type byte.
 */
public abstract class RetSettingsStatus extends PayloadMc1 {

    /**
     * This serves as the single entry point for turning raw reply bytes into a typed
     * RetSettingsStatus. The type is chosen by byte 1, and construction is delegated to the
     * subclass factory for that type.
     */
    public static class Factory extends PayloadMc1.Factory {

        @Override
        public boolean accepts(byte[] messageMc) {
            // If the inherited check fails, the method returns before any byte of messageMc is
            // indexed here.
            if (!super.accepts(messageMc)) {
                return false;
            }
            // First byte is the command code
            if (messageMc[0] != LazyHolder.command.getCode()) {
                return false;
            }

            // Second byte is the function type
            if (1 >= messageMc.length) {
                return false;
            }
            // Any function type outside these 18 cases is rejected. The list must stay in step
            // with the switch in create, or create would reach its default branch for a type that
            // accepts allowed.
            switch (FunctionType.fromCode(messageMc[1])) {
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
        public RetSettingsStatus create(byte[] messageMc) throws TandemException {
            // Running accepts first means that by the switch below, byte 1 is known to exist and
            // to be one of the 18 handled types.
            if (!accepts(messageMc)) {
                throw new TandemException("invalid payload !", messageMc);
            }

            // Byte 1 is decoded again rather than passed from accepts. The same fromCode call is
            // used, so both switches see the same value.
            final FunctionType inquiredType = FunctionType.fromCode(messageMc[1]);
            // Each case builds a new subclass factory and passes it the full message, including
            // bytes 0 and 1. The subclass create can still throw TandemException if its own checks
            // fail.
            switch (inquiredType) {
                case DEVICE_SETTING_STRING:
                    return new RetSettingsStatusString.Factory().create(messageMc);
                case DEVICE_SETTING_BOOLEAN:
                    return new RetSettingsStatusBoolean.Factory().create(messageMc);
                case DEVICE_SETTING_ENUM_STRING:
                    return new RetSettingsStatusEnumString.Factory().create(messageMc);
                case DEVICE_SETTING_ENUM_INT:
                    return new RetSettingsStatusEnumInteger.Factory().create(messageMc);
                case DEVICE_SETTING_ENUM_FLOAT:
                    return new RetSettingsStatusEnumFloat.Factory().create(messageMc);
                case DEVICE_SETTING_RANGE_INT:
                    return new RetSettingsStatusRangeInteger.Factory().create(messageMc);
                case DEVICE_SETTING_RANGE_FLOAT:
                    return new RetSettingsStatusRangeFloat.Factory().create(messageMc);
                case DEVICE_SETTING_EXECUTABLE_ACC_OP:
                    return new RetSettingsStatusExecutableAccOp.Factory().create(messageMc);
                case DEVICE_SETTING_EXECUTABLE_APP_OP:
                    return new RetSettingsStatusExecutableAppOp.Factory().create(messageMc);
                case DEVICE_SETTING_DIRECTORY:
                    return new RetSettingsStatusDirectory.Factory().create(messageMc);
                case DEVICE_SETTING_WEB_URL:
                    return new RetSettingsStatusWebUrl.Factory().create(messageMc);
                case DEVICE_SETTING_CONCIERGE:
                    return new RetSettingsStatusConcierge.Factory().create(messageMc);
                case DEVICE_SETTING_SOUND_FIELD:
                    return new RetSettingsStatusSoundField.Factory().create(messageMc);
                case DEVICE_SETTING_LIGHTING:
                    return new RetSettingsStatusLighting.Factory().create(messageMc);
                case DEVICE_SETTING_FW_UPDATE_ACC:
                    return new RetSettingsStatusFwUpdate.Factory().create(messageMc);
                case DEVICE_SETTING_TIMEZONE:
                    return new RetSettingsStatusTimezone.Factory().create(messageMc);
                case DEVICE_SETTING_EQ_WITH_PRESETS:
                    return new RetSettingsStatusEqWithPresets.Factory().create(messageMc);
                case DEVICE_SETTING_EQ_WITHOUT_PRESETS:
                    return new RetSettingsStatusEqWithoutPresets.Factory().create(messageMc);
                // After accepts has passed, this branch is reached only if the switch here and the
                // switch in accepts differ.
                default:
                    SpLog.debug(logTag, "invalid inquired type !");
                    throw new TandemException("invalid inquired type !", messageMc);
            }
        }

        /**
         * This is package-private, for use by the factories in this package. The stream it returns
         * comes from the inherited createCommandStream for SETTINGS_RET_STATUS, the same command
         * that accepts requires at byte 0.
         */
        ByteArrayOutputStream createStream() {
            return super.createCommandStream(LazyHolder.command);
        }

        /**
         * Under Java class initialisation rules, command is set only when LazyHolder is first
         * accessed, which happens on the first accepts or createStream call.
         */
        private static class LazyHolder {
            private static final CommandMc1 command = CommandMc1.SETTINGS_RET_STATUS;
        }

    }

    /**
     * This is static so the static nested Factory can log with it.
     */
    private static final String logTag = "RetSettingsStatus";

    /**
     * This is protected so that only subclasses, created through their own factories, can wrap a
     * message.
     */
    protected RetSettingsStatus(byte[] messageMc) {
        super(messageMc);
    }

}
