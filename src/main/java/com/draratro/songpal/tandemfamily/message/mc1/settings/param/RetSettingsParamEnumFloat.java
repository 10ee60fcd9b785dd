package com.draratro.songpal.tandemfamily.message.mc1.settings.param;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.EnumFloatItemProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * MC1 Get Enum float settings parameter response payload message class.<br>
 *
 */
public final class RetSettingsParamEnumFloat extends RetSettingsParam {
    /**
     * MC1 Get Enum float settings parameter response payload message factory class.<br>
     *
     */
    public static class Factory extends RetSettingsParam.Factory {
        /**
         * Instantiates a new Param setting enum float response payload factory.<br>
         */
        public Factory() {
            super();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean accepts(final byte[] payload) {
            // The parent check only limits the command byte and the type to the shared allowed
            // set. EnumFloatItemProcessor.isValid decides whether the rest is a float enum
            // payload.
            if (!super.accepts(payload)) {
                SpLog.debug(LOG_TAG, "!super.isValid()");
                return false;
            }
            return EnumFloatItemProcessor.isValid(payload);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public RetSettingsParamEnumFloat create(final byte[] payload) throws TandemException {
            // Invalid payloads throw instead of yielding null, so every instance has passed
            // accepts.
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new RetSettingsParamEnumFloat(payload);
        }

        /**
         * Creates the param setting enum float response payload object.<br>
         *
         * @param index  the index
         * @param valueIndex  the valueIndex
         * @return the param setting enum float
         */
        public RetSettingsParamEnumFloat createEnumFloat(final int index,
                                                         final int valueIndex) {
            // EnumFloatItemProcessor writes the index and value index after the command. The bytes
            // then pass through create, so they are checked like a received payload.
            final ByteArrayOutputStream stream = super.createStream();
            EnumFloatItemProcessor.writeSettingIndex(stream, index, valueIndex);
            try {
                return create(stream.toByteArray());
            } catch (final TandemException e) {
                // A rejection here means the writer and the validity check disagree, so the
                // checked exception is rethrown unchecked.
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }

    /** The Constant LOG_TAG. */
    private static final String LOG_TAG = RetSettingsParamEnumFloat.class.getSimpleName();

    /**
     * Instantiates a new Param setting enum float response payload.<br>
     *
     * @param payload the payload
     */
    private RetSettingsParamEnumFloat(final byte[] payload) {
        // Private, so instances come only from create.
        super(payload);
    }
}
