package com.draratro.songpal.tandemfamily.message.mc1.settings.param;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.WebUrlItemProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * MC1 Get Web URL of the settings parameter response payload message class.<br>
 *
 */
public final class RetSettingsParamWebUrl extends RetSettingsParam {
    /**
     * MC1 Get Web URL of the settings parameter response payload message factory class.<br>
     *
     */
    public static class Factory extends RetSettingsParam.Factory {
        /**
         * Instantiates a new Param setting WEB_URL response payload factory.<br>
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
            // does not require the web URL type, so WebUrlItemProcessor.isValidUrlRequest decides
            // the rest.
            if (!super.accepts(payload)) {
                SpLog.debug(LOG_TAG, "!super.isValid()");
                return false;
            }
            return WebUrlItemProcessor.isValidUrlRequest(payload);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public RetSettingsParamWebUrl create(final byte[] payload) throws TandemException {
            // Invalid payloads throw, so every instance has passed accepts.
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new RetSettingsParamWebUrl(payload);
        }

        /**
         * Creates the param setting WEB_URL response payload object.<br>
         *
         * @param index  the index
         * @param webUrlIndex  the webUrlIndex
         * @return the param setting WEB_URL
         */
        public RetSettingsParamWebUrl createWebUrl(final int index,
                                                  final int webUrlIndex) {
            // WebUrlItemProcessor writes the index and web URL index after the command. The bytes
            // then go through create and are checked like a received payload.
            final ByteArrayOutputStream stream = super.createStream();
            WebUrlItemProcessor.writeUrlIndex(stream, index, webUrlIndex);
            try {
                return create(stream.toByteArray());
            } catch (final TandemException e) {
                // If the written bytes fail isValidUrlRequest, the checked exception is rethrown
                // as IllegalArgumentException.
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }

    /** The Constant LOG_TAG. */
    private static final String LOG_TAG = RetSettingsParamWebUrl.class.getSimpleName();

    /**
     * Instantiates a new Param setting WEB_URL response payload.<br>
     *
     * @param payload the payload
     */
    private RetSettingsParamWebUrl(final byte[] payload) {
        super(payload);
    }
}
