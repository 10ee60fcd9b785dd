/*
 * Builds and validates set-param payloads that carry a setting index for an integer enumeration
 * setting, with EnumIntegerItemProcessor handling the fields after the shared header. Only
 * Factory.create calls the private constructor, so no instance skips validation.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.param;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.EnumIntegerItemProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class SetSettingsParamEnumInteger extends SetSettingsParam {
    private static final String TAG = SetSettingsParamEnumInteger.class.getSimpleName();

    private SetSettingsParamEnumInteger(byte[] payload) {
        super(payload);
    }

    public static class Factory extends SetSettingsParam.Factory {
        /**
         * Header and function-type checks come first; the bytes are then handed to
         * EnumIntegerItemProcessor.isValid, which alone decides whether they fit this kind.
         */
        @Override
        public boolean accepts(byte[] payload) {
            if (!super.accepts(payload)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }
            return EnumIntegerItemProcessor.isValid(payload);
        }

        /**
         * Rejected input raises TandemException carrying the payload, so callers must handle
         * failure rather than test for null.
         */
        @Override
        public SetSettingsParamEnumInteger create(byte[] payload) throws TandemException {
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new SetSettingsParamEnumInteger(payload);
        }

        /**
         * Appends the two indices through EnumIntegerItemProcessor.writeSettingIndex and
         * re-validates through create; a builder that fails its own check is treated as a
         * programming error.
         */
        public SetSettingsParamEnumInteger buildPayload(int index, int settingIndex) {
            ByteArrayOutputStream o = super.createHeaderStream();
            EnumIntegerItemProcessor.writeSettingIndex(o, index, settingIndex);
            try {
                return create(o.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }

    }
}
