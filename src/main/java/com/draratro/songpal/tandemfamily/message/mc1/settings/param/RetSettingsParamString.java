package com.draratro.songpal.tandemfamily.message.mc1.settings.param;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.StringItemProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * MC1 Get string settings parameter response payload message class.<br>
 *
 */
public final class RetSettingsParamString extends RetSettingsParam {
    /**
     * MC1 Get string settings parameter response payload message factory class.<br>
     *
     */
    public static class Factory extends RetSettingsParam.Factory {
        /**
         * Instantiates a new Param setting string response payload factory.<br>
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
            // does not require the string type, so StringItemProcessor.isValidText decides whether
            // the rest holds valid text.
            if (!super.accepts(payload)) {
                SpLog.debug(LOG_TAG, "!super.isValid()");
                return false;
            }
            return StringItemProcessor.isValidText(payload);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public RetSettingsParamString create(final byte[] payload) throws TandemException {
            // Invalid payloads throw, so the getters below only ever parse bytes that passed
            // accepts.
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new RetSettingsParamString(payload);
        }

        /**
         * Creates the param setting string response payload object.<br>
         *
         * @param index  the index
         * @param type  the string type
         * @param text  the text
         * @return the param setting string
         */
        public RetSettingsParamString createString(final int index,
                                                   final StringType type,
                                                   final String text) {
            // StringItemProcessor writes the index, string type and text after the command. The
            // bytes then go through create, so text that isValidText rejects ends in an exception
            // instead of an instance.
            final ByteArrayOutputStream stream = super.createStream();
            StringItemProcessor.writeNameRequest(stream, index, type, text);
            try {
                return create(stream.toByteArray());
            } catch (final TandemException e) {
                // That rejection is rethrown as an unchecked IllegalArgumentException, so callers
                // of createString see no checked exception.
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }

    /** The Constant LOG_TAG. */
    private static final String LOG_TAG = RetSettingsParamString.class.getSimpleName();

    /**
     * Instantiates a new Param setting string response payload.<br>
     *
     * @param payload the payload
     */
    private RetSettingsParamString(final byte[] payload) {
        super(payload);
    }

    /**
     * Gets the index.<br>
     *
     * @return the index
     */
    public int getIndex() {
        // Index, type and text are each parsed from the stored payload on every call; nothing is
        // cached.
        return StringItemProcessor.parseIntValue(getData());
    }

    /**
     * Gets the string type.<br>
     *
     * @return the string type
     */
    public StringType getType() {
        return StringItemProcessor.parseStringType(getData());
    }

    /**
     * Gets the text.<br>
     *
     * @return the text
     */
    public String getText() {
        return StringItemProcessor.parseText(getData());
    }
}
