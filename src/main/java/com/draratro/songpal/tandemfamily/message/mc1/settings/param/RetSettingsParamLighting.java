package com.draratro.songpal.tandemfamily.message.mc1.settings.param;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.LightingItemProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * MC1 Get Lighting settings parameter response payload message class.<br>
 *
 */
public final class RetSettingsParamLighting extends RetSettingsParam {
    /**
     * MC1 Get Lighting settings parameter response payload message factory class.<br>
     *
     */
    public static class Factory extends RetSettingsParam.Factory {
        /**
         * Instantiates a new Param setting Lighting response payload factory.<br>
         */
        public Factory() {
            super();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean accepts(final byte[] payload) {
            // The parent check limits the command byte and the type to the shared allowed set. The
            // only further check is LightingItemProcessor.isLengthEight, and it does not test for
            // the lighting type.
            if (!super.accepts(payload)) {
                SpLog.debug(LOG_TAG, "!super.isValid()");
                return false;
            }
            return LightingItemProcessor.isLengthEight(payload);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public RetSettingsParamLighting create(final byte[] payload) throws TandemException {
            // Invalid payloads throw, so every instance has passed accepts.
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new RetSettingsParamLighting(payload);
        }

        /**
         * Creates the param setting Lighting response payload object.<br>
         *
         * @param index  the index
         * @param value  the value
         * @return the param setting Lighting
         */
        public RetSettingsParamLighting createLighting(final int index,
                                                     final int value) {
            // LightingItemProcessor writes the index and value after the command. The bytes then
            // go through create, so they must pass the same length check as received data.
            final ByteArrayOutputStream stream = super.createStream();
            LightingItemProcessor.writeValues(stream, index, value);
            try {
                return create(stream.toByteArray());
            } catch (final TandemException e) {
                // Failing that check means the writer and accepts disagree, so the checked
                // exception is rethrown unchecked.
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }

    /** The Constant LOG_TAG. */
    private static final String LOG_TAG = RetSettingsParamLighting.class.getSimpleName();

    /**
     * Instantiates a new Param setting Lighting response payload.<br>
     *
     * @param payload the payload
     */
    private RetSettingsParamLighting(final byte[] payload) {
        super(payload);
    }
}
