package com.draratro.songpal.tandemfamily.message.mc1.settings.param;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.RangeFloatItemProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * MC1 Get float range settings parameter response payload message class.<br>
 *
 */
public final class RetSettingsParamRangeFloat extends RetSettingsParam {
    /**
     * MC1 Get float range settings parameter response payload message factory class.<br>
     *
     */
    public static class Factory extends RetSettingsParam.Factory {
        /**
         * Instantiates a new Param setting float range response payload factory.<br>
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
            // RangeFloatItemProcessor.isLengthEight is the only further check, and it does not
            // test for the float range type.
            if (!super.accepts(payload)) {
                SpLog.debug(LOG_TAG, "!super.isValid()");
                return false;
            }
            return RangeFloatItemProcessor.isLengthEight(payload);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public RetSettingsParamRangeFloat create(final byte[] payload) throws TandemException {
            // Invalid payloads throw, so every instance has passed accepts.
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new RetSettingsParamRangeFloat(payload);
        }

        /**
         * Creates the param setting float range response payload object.<br>
         *
         * @param index  the index
         * @param value  the value
         * @return the param setting float range
         */
        public RetSettingsParamRangeFloat createRangeFloat(final int index,
                                                           final float value) {
            // RangeFloatItemProcessor writes the index and the float value after the command. The
            // bytes are then run through create and checked like a received payload.
            final ByteArrayOutputStream stream = super.createStream();
            RangeFloatItemProcessor.writeFloatValue(stream, index, value);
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
    private static final String LOG_TAG = RetSettingsParamRangeFloat.class.getSimpleName();

    /**
     * Instantiates a new Param setting float range response payload.<br>
     *
     * @param payload the payload
     */
    private RetSettingsParamRangeFloat(final byte[] payload) {
        super(payload);
    }
}
