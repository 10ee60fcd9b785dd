/*
 * Builds and validates set-param payloads that carry a setting index for a float enumeration
 * setting, with EnumFloatItemProcessor writing and checking the fields after the shared header.
 * The private constructor is reached only through Factory.create.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.param;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.EnumFloatItemProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class SetSettingsParamEnumFloat extends SetSettingsParam {
    private static final String TAG = SetSettingsParamEnumFloat.class.getSimpleName();

    private SetSettingsParamEnumFloat(byte[] payload) {
        super(payload);
    }

    public static class Factory extends SetSettingsParam.Factory {
        /**
         * The base check admits any of the twelve settable kinds, so whether these bytes fit an
         * enum-of-float setting rests on EnumFloatItemProcessor.isValid.
         */
        @Override
        public boolean accepts(byte[] payload) {
            if (!super.accepts(payload)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }
            return EnumFloatItemProcessor.isValid(payload);
        }

        /**
         * Throws TandemException, never returns null, for bytes that accepts rejects.
         */
        @Override
        public SetSettingsParamEnumFloat create(byte[] payload) throws TandemException {
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new SetSettingsParamEnumFloat(payload);
        }

        /**
         * EnumFloatItemProcessor.writeSettingIndex lays out index and settingIndex; create
         * re-checks the bytes, and a failure becomes IllegalArgumentException.
         */
        public SetSettingsParamEnumFloat buildPayload(int index, int settingIndex) {
            ByteArrayOutputStream o = super.createHeaderStream();
            EnumFloatItemProcessor.writeSettingIndex(o, index, settingIndex);
            try {
                return create(o.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }

    }
}
