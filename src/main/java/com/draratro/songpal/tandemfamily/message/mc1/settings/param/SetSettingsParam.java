/*
 * Decodes and builds payloads of the SETTINGS_SET_PARAM command, with one subclass per kind of
 * device setting. Factory.accepts checks the command byte at offset 0 and maps the function-type
 * byte at offset 1 to a kind. create then hands the same bytes to that kind's own Factory, which
 * checks them again with its stricter accepts. Subclass factories reuse createHeaderStream to
 * begin a payload, append their own fields, and run the result back through create.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.param;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * Adds no instance state of its own, only a log tag; the payload bytes are kept by PayloadMc1.
 */
public abstract class SetSettingsParam extends PayloadMc1 {
    private static final String TAG = SetSettingsParam.class.getSimpleName();

    /**
     * Protected so that the typed subclasses can wrap a payload; each of them keeps its own
     * constructor private.
     */
    protected SetSettingsParam(byte[] payload) {
        super(payload);
    }

    public static class Factory extends PayloadMc1.Factory {
        /**
         * Begins an outgoing payload with the stream the superclass builds for SETTINGS_SET_PARAM;
         * every buildPayload in this package starts here before writing its fields.
         */
        ByteArrayOutputStream createHeaderStream() {
            return super.createCommandStream(LazyHolder.command);
        }

        /**
         * Passes only when the superclass check passes, byte 0 equals the SETTINGS_SET_PARAM code,
         * and byte 1 names one of the twelve kinds in the first case group. A one-byte payload, a
         * kind in the second group, or any other kind returns false rather than throwing.
         */
        @Override
        public boolean accepts(byte[] payload) {
            if (!super.accepts(payload)) {
                return false;
            }
            if (payload[0] != LazyHolder.command.getCode()) {
                return false;
            }
            // Guards the read of byte 1 below: with length 1 there is no function-type byte to
            // decode.
            if (payload.length <= 1) {
                return false;
            }
            switch (FunctionType.fromCode(payload[1])) {
                case DEVICE_SETTING_STRING:
                case DEVICE_SETTING_BOOLEAN:
                case DEVICE_SETTING_ENUM_STRING:
                case DEVICE_SETTING_ENUM_INT:
                case DEVICE_SETTING_ENUM_FLOAT:
                case DEVICE_SETTING_RANGE_INT:
                case DEVICE_SETTING_RANGE_FLOAT:
                case DEVICE_SETTING_SOUND_FIELD:
                case DEVICE_SETTING_EXECUTABLE_ACC_OP:
                case DEVICE_SETTING_LIGHTING:
                case DEVICE_SETTING_FW_UPDATE_ACC:
                case DEVICE_SETTING_TIMEZONE:
                    return true;
                case DEVICE_SETTING_EXECUTABLE_APP_OP:
                case DEVICE_SETTING_EQ_WITHOUT_PRESETS:
                case DEVICE_SETTING_EQ_WITH_PRESETS:
                case DEVICE_SETTING_DIRECTORY:
                case DEVICE_SETTING_WEB_URL:
                case DEVICE_SETTING_CONCIERGE:
                    return false;
                // Kinds not named in either group are only logged at debug level and rejected.
                default:
                    SpLog.debug(TAG, "unexpected Settings Capability inquired type !!");
                    return false;
            }
        }

        /**
         * Dispatches on the function type to a new factory for the matching subclass, whose create
         * repeats the header checks and then its own shape check. A payload that passes here can
         * therefore still throw there: for example, a timezone type also has to satisfy
         * TimezoneItemProcessor.isValidTimezoneMessage.
         */
        @Override
        public SetSettingsParam create(byte[] payload) throws TandemException {
            // Rejects with a TandemException that carries the offending bytes before byte 1 is
            // decoded a second time.
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            FunctionType type = FunctionType.fromCode(payload[1]);
            switch (type) {
                case DEVICE_SETTING_STRING:
                    return new SetSettingsParamString.Factory().create(payload);
                case DEVICE_SETTING_BOOLEAN:
                    return new SetSettingsParamBoolean.Factory().create(payload);
                case DEVICE_SETTING_ENUM_STRING:
                    return new SetSettingsParamEnumString.Factory().create(payload);
                case DEVICE_SETTING_ENUM_INT:
                    return new SetSettingsParamEnumInteger.Factory().create(payload);
                case DEVICE_SETTING_ENUM_FLOAT:
                    return new SetSettingsParamEnumFloat.Factory().create(payload);
                case DEVICE_SETTING_RANGE_INT:
                    return new SetSettingsParamRangeInteger.Factory().create(payload);
                case DEVICE_SETTING_RANGE_FLOAT:
                    return new SetSettingsParamRangeFloat.Factory().create(payload);
                case DEVICE_SETTING_SOUND_FIELD:
                    return new SetSettingsParamSoundField.Factory().create(payload);
                case DEVICE_SETTING_EXECUTABLE_ACC_OP:
                    return new SetSettingsParamExecutableAccOperation.Factory().create(payload);
                case DEVICE_SETTING_EXECUTABLE_APP_OP:
                case DEVICE_SETTING_DIRECTORY:
                case DEVICE_SETTING_WEB_URL:
                case DEVICE_SETTING_CONCIERGE:
                    SpLog.debug(TAG, "invalid inquired type !");
                    throw new TandemException("invalid inquired type !", payload);
                case DEVICE_SETTING_LIGHTING:
                    return new SetSettingsParamLighting.Factory().create(payload);
                case DEVICE_SETTING_FW_UPDATE_ACC:
                    return new SetSettingsParamFwUpdate.Factory().create(payload);
                case DEVICE_SETTING_TIMEZONE:
                    return new SetSettingsParamTimezone.Factory().create(payload);
                case DEVICE_SETTING_EQ_WITHOUT_PRESETS:
                case DEVICE_SETTING_EQ_WITH_PRESETS:
                default:
                    SpLog.debug(TAG, "invalid inquired type !");
                    throw new TandemException("invalid inquired type !", payload);
            }
        }

        /**
         * Holder idiom: command is assigned when LazyHolder is first used, and the JVM runs that
         * class initialization once, even across threads.
         */
        private static class LazyHolder {
            private static final CommandMc1 command = CommandMc1.SETTINGS_SET_PARAM;
        }
    }
}
