/*
 * Builds and validates set-param payloads that carry a setting index for a string enumeration
 * setting, with EnumStringItemProcessor handling the fields after the shared header. Instances
 * exist only after Factory.create has accepted their bytes.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.param;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.EnumStringItemProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class SetSettingsParamEnumString extends SetSettingsParam {
    private static final String TAG = SetSettingsParamEnumString.class.getSimpleName();

    private SetSettingsParamEnumString(byte[] payload) {
        super(payload);
    }

    public static class Factory extends SetSettingsParam.Factory {
        /**
         * The shared check only proves that the command and one of twelve kinds are present;
         * EnumStringItemProcessor.isValid decides whether the remaining layout fits.
         */
        @Override
        public boolean accepts(byte[] payload) {
            if (!super.accepts(payload)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }
            return EnumStringItemProcessor.isValid(payload);
        }

        /**
         * Calls this factory's accepts, not the base one, so both the header check and the
         * string-enum check apply.
         */
        @Override
        public SetSettingsParamEnumString create(byte[] payload) throws TandemException {
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new SetSettingsParamEnumString(payload);
        }

        /**
         * Same flow as the other builders: header stream, then
         * EnumStringItemProcessor.writeSettingIndex, then create; its TandemException is wrapped
         * as IllegalArgumentException.
         */
        public SetSettingsParamEnumString buildPayload(int index, int settingIndex) {
            ByteArrayOutputStream o = super.createHeaderStream();
            EnumStringItemProcessor.writeSettingIndex(o, index, settingIndex);
            try {
                return create(o.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }

    }
}
