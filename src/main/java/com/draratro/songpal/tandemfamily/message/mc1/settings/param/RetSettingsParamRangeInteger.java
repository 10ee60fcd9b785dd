package com.draratro.songpal.tandemfamily.message.mc1.settings.param;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.RangeIntegerItemProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * MC1 Get integer range settings parameter response payload message class.<br>
 *
 */
public final class RetSettingsParamRangeInteger extends RetSettingsParam {
    /**
     * MC1 Get integer range settings parameter response payload message factory class.<br>
     *
     */
    public static class Factory extends RetSettingsParam.Factory {
        /**
         * Instantiates a new Param setting integer range response payload factory.<br>
         */
        public Factory() {
            super();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean accepts(final byte[] payload) {
            // The parent check limits the command byte and the type to the shared allowed set.
            // RangeIntegerItemProcessor.isLengthEight is the only further check, and it does not
            // test for the integer range type.
            if (!super.accepts(payload)) {
                SpLog.debug(LOG_TAG, "!super.isValid()");
                return false;
            }
            return RangeIntegerItemProcessor.isLengthEight(payload);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public RetSettingsParamRangeInteger create(final byte[] payload) throws TandemException {
            // Invalid payloads throw, so every instance has passed accepts.
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new RetSettingsParamRangeInteger(payload);
        }

        /**
         * Creates the param setting integer range response payload object.<br>
         *
         * @param index  the index
         * @param value  the value
         * @return the param setting integer range
         */
        public RetSettingsParamRangeInteger createRangeInteger(final int index,
                                                               final int value) {
            // RangeIntegerItemProcessor writes the index and the int value after the command. The
            // bytes are then run through create and checked like a received payload.
            final ByteArrayOutputStream stream = super.createStream();
            RangeIntegerItemProcessor.writeValue(stream, index, value);
            try {
                return create(stream.toByteArray());
            } catch (final TandemException e) {
                // If the written bytes fail accepts, the checked TandemException is rethrown as
                // IllegalArgumentException.
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }

    /** The Constant LOG_TAG. */
    private static final String LOG_TAG = RetSettingsParamRangeInteger.class.getSimpleName();

    /**
     * Instantiates a new Param setting integer range response payload.<br>
     *
     * @param payload the payload
     */
    private RetSettingsParamRangeInteger(final byte[] payload) {
        super(payload);
    }
}
