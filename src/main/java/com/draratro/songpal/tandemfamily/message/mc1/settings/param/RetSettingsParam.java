/*
 * Models settings-parameter response payloads as an abstract base whose Factory both checks and
 * dispatches incoming bytes. accepts requires byte 0 to be the SETTINGS_RET_PARAM code and byte 1
 * to name one of twelve allowed function types. create re-reads byte 1 and hands the payload to
 * the matching subclass factory, which repeats these checks and adds its own processor test.
 * Subclass factories build outgoing payloads by starting from createStream, letting a processor
 * append fields, and passing the bytes back through their create.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.param;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.CommandMc1;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * MC1 Get settings parameter response payload message class.<br>
 *
 */
public abstract class RetSettingsParam extends PayloadMc1 {

    /**
     * MC1 Get settings parameter response payload message factory class.<br>
     *
     */
    public static class Factory extends PayloadMc1.Factory {
        /**
         * Lazy holder of the command.<br>
         */
        private static class LazyHolder {

            /** The command. */
            private static final CommandMc1 command = CommandMc1.SETTINGS_RET_PARAM;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean accepts(final byte[] payload) {
            if (!super.accepts(payload)) {
                return false;
            }
            // Byte 0 must match the command code, so payloads of other commands are rejected here
            // before the function type is read.
            if (payload[0] != LazyHolder.command.getCode()) {
                return false;
            }
            // A payload of exactly one byte, the command code alone, has no function type and is
            // rejected; with two or more bytes, index 1 can be read.
            if (payload.length <= 1) {
                return false;
            }
            final FunctionType type = FunctionType.fromCode(payload[1]);
            // The cases split the types into allowed and disallowed; the default branch covers any
            // other code and logs it before rejecting.
            switch (type) {
                // Allowed function types.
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
                    // Disallowed function types.
                case DEVICE_SETTING_EXECUTABLE_APP_OP:
                case DEVICE_SETTING_DIRECTORY:
                case DEVICE_SETTING_EXECUTABLE_ACC_OP:
                case DEVICE_SETTING_FW_UPDATE_ACC:
                case DEVICE_SETTING_EQ_WITH_PRESETS:
                case DEVICE_SETTING_EQ_WITHOUT_PRESETS:
                    return false;
                default:
                    SpLog.debug(LOG_TAG, "unexpected Settings Capability inquired type !!");
                    return false;
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public RetSettingsParam create(final byte[] payload) throws TandemException {
            // Re-checking here means a direct create call on an unchecked payload fails with
            // TandemException rather than reaching a subclass.
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }

            // The type is decoded again because accepts returns only a boolean; for an accepted
            // payload it is one of the twelve allowed types.
            final FunctionType type = FunctionType.fromCode(payload[1]);
            switch (type) {
                case DEVICE_SETTING_BOOLEAN:
                    // Each branch builds a fresh subclass factory, whose create runs the full
                    // accepts chain again plus its own processor check, so an allowed type with a
                    // malformed body still throws there.
                    return new RetSettingsParamBoolean.Factory().create(payload);
                case DEVICE_SETTING_ENUM_STRING:
                    return new RetSettingsParamEnumString.Factory().create(payload);
                case DEVICE_SETTING_ENUM_INT:
                    return new RetSettingsParamEnumInteger.Factory().create(payload);
                case DEVICE_SETTING_ENUM_FLOAT:
                    return new RetSettingsParamEnumFloat.Factory().create(payload);
                case DEVICE_SETTING_RANGE_INT:
                    return new RetSettingsParamRangeInteger.Factory().create(payload);
                case DEVICE_SETTING_RANGE_FLOAT:
                    return new RetSettingsParamRangeFloat.Factory().create(payload);
                case DEVICE_SETTING_WEB_URL:
                    return new RetSettingsParamWebUrl.Factory().create(payload);
                case DEVICE_SETTING_CONCIERGE:
                    return new RetSettingsParamConcierge.Factory().create(payload);
                case DEVICE_SETTING_SOUND_FIELD:
                    return new RetSettingsParamSoundField.Factory().create(payload);
                case DEVICE_SETTING_LIGHTING:
                    return new RetSettingsParamLighting.Factory().create(payload);
                case DEVICE_SETTING_TIMEZONE:
                    return new RetSettingsParamTimezone.Factory().create(payload);
                case DEVICE_SETTING_STRING:
                    return new RetSettingsParamString.Factory().create(payload);
                // Disallowed and unknown types end here with an exception, matching the message of
                // a rejected payload.
                case DEVICE_SETTING_EXECUTABLE_APP_OP:
                case DEVICE_SETTING_DIRECTORY:
                case DEVICE_SETTING_EXECUTABLE_ACC_OP:
                case DEVICE_SETTING_FW_UPDATE_ACC:
                case DEVICE_SETTING_EQ_WITH_PRESETS:
                case DEVICE_SETTING_EQ_WITHOUT_PRESETS:
                default:
                    SpLog.debug(LOG_TAG, "invalid inquired type !");
                    throw new TandemException("invalid inquired type !", payload);
            }
        }

        /**
         * Package-private helper: subclass factories get a stream already holding the command,
         * append their fields, then validate the result through create.
         */
        ByteArrayOutputStream createStream() {
            return super.createCommandStream(LazyHolder.command);
        }
    }

    /** The Constant LOG_TAG. */
    private static final String LOG_TAG = RetSettingsParam.class.getSimpleName();

    /**
     * Instantiates a new Param setting type response payload.<br>
     *
     * @param payload the payload
     */
    protected RetSettingsParam(final byte[] payload) {
        // Subclass constructors are private, so an instance exists only after its factory's
        // accepts has passed.
        super(payload);
    }
}
