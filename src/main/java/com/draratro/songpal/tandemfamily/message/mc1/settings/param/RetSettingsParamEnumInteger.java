package com.draratro.songpal.tandemfamily.message.mc1.settings.param;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.EnumIntegerItemProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * MC1 Get integer enum settings parameter response payload message class.<br>
 *
 */
public final class RetSettingsParamEnumInteger extends RetSettingsParam {
    /**
     * MC1 Get integer enum settings parameter response payload message factory class.<br>
     *
     */
    public static class Factory extends RetSettingsParam.Factory {
        /**
         * Instantiates a new Param setting enum integer response payload factory.<br>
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
            // does not require the integer enum type, so EnumIntegerItemProcessor.isValid decides
            // the rest.
            if (!super.accepts(payload)) {
                SpLog.debug(LOG_TAG, "!super.isValid()");
                return false;
            }
            return EnumIntegerItemProcessor.isValid(payload);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public RetSettingsParamEnumInteger create(final byte[] payload) throws TandemException {
            // Invalid payloads throw, so every instance holds bytes that passed accepts.
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new RetSettingsParamEnumInteger(payload);
        }

        /**
         * Creates the param setting enum integer response payload object.<br>
         *
         * @param index  the index
         * @param valueIndex  the valueIndex
         * @return the param setting enum integer
         */
        public RetSettingsParamEnumInteger createEnumInteger(final int index,
                                                             final int valueIndex) {
            // EnumIntegerItemProcessor writes the index and value index after the command. The
            // bytes then go through create and face the same checks as received data.
            final ByteArrayOutputStream stream = super.createStream();
            EnumIntegerItemProcessor.writeSettingIndex(stream, index, valueIndex);
            try {
                return create(stream.toByteArray());
            } catch (final TandemException e) {
                // A TandemException means the written bytes fail EnumIntegerItemProcessor.isValid,
                // so it is rethrown unchecked.
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }

    /** The Constant LOG_TAG. */
    private static final String LOG_TAG = RetSettingsParamEnumInteger.class.getSimpleName();

    /**
     * Instantiates a new Param setting enum integer response payload.<br>
     *
     * @param payload the payload
     */
    private RetSettingsParamEnumInteger(final byte[] payload) {
        // Private, so instances come only from create.
        super(payload);
    }
}
