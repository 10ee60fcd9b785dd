package com.draratro.songpal.tandemfamily.message.mc1.settings.param;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.ConciergeItemProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * MC1 Get Concierge settings parameter response payload message class.<br>
 *
 */
public final class RetSettingsParamConcierge extends RetSettingsParam {
    /**
     * MC 1 Get Concierge settings parameter response payload message factory class.<br>
     *
     */
    public static class Factory extends RetSettingsParam.Factory {
        /**
         * Instantiates a new Param setting concierge response payload factory.<br>
         */
        public Factory() {
            super();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean accepts(final byte[] payload) {
            // The parent check covers only the command byte and the shared set of allowed types.
            // It does not require the concierge type, so ConciergeItemProcessor.isValid applies
            // the remaining checks.
            if (!super.accepts(payload)) {
                SpLog.debug(LOG_TAG, "!super.isValid()");
                return false;
            }
            return ConciergeItemProcessor.isValid(payload);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public RetSettingsParamConcierge create(final byte[] payload) throws TandemException {
            // Invalid payloads throw here, so every instance has passed accepts.
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new RetSettingsParamConcierge(payload);
        }

        /**
         * Creates the param setting concierge response payload object.<br>
         *
         * @param index  the index
         * @param candidateIndex  the candidate index
         * @return the param setting concierge
         */
        public RetSettingsParamConcierge createConcierge(final int index,
                                                         final int candidateIndex) {
            // ConciergeItemProcessor writes the index and candidate index after the command. The
            // result is then run through create, like a received payload.
            final ByteArrayOutputStream stream = super.createStream();
            ConciergeItemProcessor.writeSetting(stream, index, candidateIndex);
            try {
                return create(stream.toByteArray());
            } catch (final TandemException e) {
                // If the written bytes fail ConciergeItemProcessor.isValid, the checked
                // TandemException is rethrown as IllegalArgumentException.
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }

    /** The Constant LOG_TAG. */
    private static final String LOG_TAG = RetSettingsParamConcierge.class.getSimpleName();

    /**
     * Instantiates a new Param setting concierge response payload.<br>
     *
     * @param payload the payload
     */
    private RetSettingsParamConcierge(final byte[] payload) {
        // Private, so the only way in is create, after accepts.
        super(payload);
    }
}
