/*
 * Wraps a settings notification for a sound field item. Factory.accepts chains the base factory's
 * test with SoundFieldItemProcessor.isSoundFieldMessage, and create builds an instance only for
 * payloads that pass. encode writes item and value with writeSelectCandidate, then routes the
 * bytes through create.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.param;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.SoundFieldItemProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * Notify Settings parameter of Sound Field
 */
public final class NtfySettingsParamSoundField extends NtfySettingsParam {

    private static final String tag = "NtfySettingsParamSoundField";

    private NtfySettingsParamSoundField(byte[] payload) {
        super(payload);
    }

    /**
     * Factory to create an instance
     */
    public static class Factory extends NtfySettingsParam.Factory {
        @Override
        public boolean accepts(byte[] payload) {
            if (!super.accepts(payload)) {
                SpLog.debug(tag, "!super.isValid()");
                return false;
            }
            // The processor decides whether the payload is acceptable. A false result here is not
            // logged, unlike the base failure above.
            return SoundFieldItemProcessor.isSoundFieldMessage(payload);
        }

        @Override
        public NtfySettingsParamSoundField create(byte[] payload) throws TandemException {
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new NtfySettingsParamSoundField(payload);
        }

        /**
         * Construct an instance for creating outbound message
         *
         * @return an instance
         */
        public NtfySettingsParamSoundField encode(int item, int value) {
            ByteArrayOutputStream baos = super.newStream();
            // Item and value go straight to the processor; this class does no range check before
            // create validates the output.
            SoundFieldItemProcessor.writeSelectCandidate(baos, item, value);
            try {
                return create(baos.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
