package com.draratro.songpal.tandemfamily.message.mc1.settings.param;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.SoundFieldItemProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * MC1 Get Sound Field parameter response payload message class.<br>
 *
 */
public final class RetSettingsParamSoundField extends RetSettingsParam {
    /**
     * MC1 Get Sound Field parameter response payload message factory class.<br>
     *
     */
    public static class Factory extends RetSettingsParam.Factory {
        /**
         * Instantiates a new get SoundField parameter response payload factory.<br>
         */
        public Factory() {
            super();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean accepts(final byte[] payload) {
            // The parent check limits the command byte and the type to the shared allowed set. It
            // does not require the sound field type, so
            // SoundFieldItemProcessor.isSoundFieldMessage decides the rest.
            if (!super.accepts(payload)) {
                SpLog.debug(LOG_TAG, "!super.isValid()");
                return false;
            }
            return SoundFieldItemProcessor.isSoundFieldMessage(payload);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public RetSettingsParamSoundField create(final byte[] payload) throws TandemException {
            // Invalid payloads throw, so every instance has passed accepts.
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new RetSettingsParamSoundField(payload);
        }

        /**
         * Creates the SoundField parameter response object.<br>
         *
         * @param index  the index
         * @param candidateIndex  the candidateIndex
         * @return the RetSettingsParamSoundField
         */
        public RetSettingsParamSoundField createSoundField(final int index,
                                                        final int candidateIndex) {
            // SoundFieldItemProcessor writes the index and candidate index after the command. The
            // bytes then go through create, so they face the same checks as received data.
            final ByteArrayOutputStream stream = super.createStream();
            SoundFieldItemProcessor.writeSelectCandidate(stream, index, candidateIndex);

            try {
                return create(stream.toByteArray());
            } catch (final TandemException e) {
                // A TandemException means the written bytes fail isSoundFieldMessage, so it is
                // rethrown unchecked.
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }

    /** The Constant LOG_TAG. */
    private static final String LOG_TAG = RetSettingsParamSoundField.class.getSimpleName();

    /**
     * Instantiates a new get SoundField parameter response payload.<br>
     *
     * @param payload the payload
     */
    private RetSettingsParamSoundField(final byte[] payload) {
        super(payload);
    }
}
