/*
 * Wraps a set-param payload that carries a boolean setting, read back as a SettingBoolean through
 * BooleanItemProcessor. The private constructor is called only from Factory.create, so every
 * instance has passed accepts.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.param;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.BooleanItemProcessor;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingBoolean;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class SetSettingsParamBoolean extends SetSettingsParam {
    private static final String TAG = SetSettingsParamBoolean.class.getSimpleName();

    private SetSettingsParamBoolean(byte[] payload) {
        super(payload);
    }

    /**
     * Decodes from getData() on every call; no parsed value is cached.
     */
    public SettingBoolean getSettingBoolean() {
        return BooleanItemProcessor.getSettingBoolean(getData());
    }

    public static class Factory extends SetSettingsParam.Factory {
        /**
         * Runs the shared header and function-type check first, then BooleanItemProcessor.isValid
         * on the whole payload, including the header bytes.
         */
        @Override
        public boolean accepts(byte[] payload) {
            if (!super.accepts(payload)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }
            return BooleanItemProcessor.isValid(payload);
        }

        @Override
        public SetSettingsParamBoolean create(byte[] payload) throws TandemException {
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new SetSettingsParamBoolean(payload);
        }

        /**
         * Writes index and value after a fresh header and validates the bytes through create. A
         * TandemException here means the writer produced bytes its own check refuses, so it is
         * rethrown as an unchecked IllegalArgumentException.
         */
        public SetSettingsParamBoolean buildPayload(int index, SettingBoolean value) {
            ByteArrayOutputStream o = super.createHeaderStream();
            BooleanItemProcessor.writeSetting(o, index, value);
            try {
                return create(o.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
