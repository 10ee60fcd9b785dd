/*
 * Builds and validates set-param payloads that select a sound-field candidate for a setting, with
 * SoundFieldItemProcessor writing and checking the fields after the shared header. Factory.create
 * is the only path to an instance.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.param;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.SoundFieldItemProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class SetSettingsParamSoundField extends SetSettingsParam {
    private static final String TAG = SetSettingsParamSoundField.class.getSimpleName();

    private SetSettingsParamSoundField(byte[] payload) {
        super(payload);
    }

    public static class Factory extends SetSettingsParam.Factory {
        /**
         * After the shared checks, SoundFieldItemProcessor.isSoundFieldMessage decides whether the
         * bytes are a sound-field payload.
         */
        @Override
        public boolean accepts(byte[] payload) {
            if (!super.accepts(payload)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }
            return SoundFieldItemProcessor.isSoundFieldMessage(payload);
        }

        /**
         * Rejects with TandemException rather than returning null, so no unchecked payload is
         * wrapped.
         */
        @Override
        public SetSettingsParamSoundField create(byte[] payload) throws TandemException {
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new SetSettingsParamSoundField(payload);
        }

        /**
         * SoundFieldItemProcessor.writeSelectCandidate writes index and candidateIndex after the
         * header; create re-checks the bytes, and failure is rethrown as IllegalArgumentException.
         */
        public SetSettingsParamSoundField buildPayload(int index, int candidateIndex) {
            ByteArrayOutputStream o = super.createHeaderStream();
            SoundFieldItemProcessor.writeSelectCandidate(o, index, candidateIndex);
            try {
                return create(o.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }

    }
}
