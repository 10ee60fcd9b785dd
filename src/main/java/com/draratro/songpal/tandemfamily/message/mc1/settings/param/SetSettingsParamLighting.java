/*
 * Builds and validates set-param payloads for a lighting setting that carries a settingIndex and a
 * score, both written by LightingItemProcessor. Only Factory.create calls the private constructor,
 * after accepts has passed.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.param;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.LightingItemProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class SetSettingsParamLighting extends SetSettingsParam {
    private static final String TAG = SetSettingsParamLighting.class.getSimpleName();

    private SetSettingsParamLighting(byte[] payload) {
        super(payload);
    }

    public static class Factory extends SetSettingsParam.Factory {

        /**
         * The length check is LightingItemProcessor.isLengthEight, applied after the header
         * checks; the base check alone would admit any of the twelve kinds.
         */
        @Override
        public boolean accepts(byte[] payload) {
            if (!super.accepts(payload)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }
            return LightingItemProcessor.isLengthEight(payload);
        }

        /**
         * Throws TandemException carrying the bytes when accepts fails; otherwise it wraps them
         * unchanged.
         */
        @Override
        public SetSettingsParamLighting create(byte[] payload) throws TandemException {
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new SetSettingsParamLighting(payload);
        }

        /**
         * LightingItemProcessor.writeValues appends settingIndex and score to a fresh header;
         * create then re-validates, and failure becomes IllegalArgumentException.
         */
        public SetSettingsParamLighting buildPayload(int settingIndex, int score) {
            ByteArrayOutputStream o = super.createHeaderStream();
            LightingItemProcessor.writeValues(o, settingIndex, score);
            try {
                return create(o.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }

    }
}
