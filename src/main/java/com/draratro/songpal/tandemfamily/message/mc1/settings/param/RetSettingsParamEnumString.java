package com.draratro.songpal.tandemfamily.message.mc1.settings.param;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.EnumStringItemProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * MC1 Get string enum settings parameter response payload message class.<br>
 *
 */
public final class RetSettingsParamEnumString extends RetSettingsParam {
    /**
     * MC1 Get string enum settings parameter response payload message factory class.<br>
     *
     */
    public static class Factory extends RetSettingsParam.Factory {
        /**
         * Instantiates a new Param setting enum string response payload factory.<br>
         */
        public Factory() {
            super();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean accepts(final byte[] payload) {
            // The parent check limits the command byte and the type to the shared allowed set but
            // does not require the string enum type. EnumStringItemProcessor.isValid decides the
            // rest.
            if (!super.accepts(payload)) {
                SpLog.debug(LOG_TAG, "!super.isValid()");
                return false;
            }
            return EnumStringItemProcessor.isValid(payload);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public RetSettingsParamEnumString create(final byte[] payload) throws TandemException {
            // Invalid payloads throw, so every instance holds bytes that passed accepts.
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new RetSettingsParamEnumString(payload);
        }

        /**
         * Creates the param setting enum string response payload object.<br>
         *
         * @param index  the index
         * @param valueIndex  the valueIndex
         * @return the param setting enum string
         */
        public RetSettingsParamEnumString createEnumString(final int index,
                                                           final int valueIndex) {
            // EnumStringItemProcessor writes the index and value index after the command. The
            // bytes are then validated through create, the same as a received payload.
            final ByteArrayOutputStream stream = super.createStream();
            EnumStringItemProcessor.writeSettingIndex(stream, index, valueIndex);
            try {
                return create(stream.toByteArray());
            } catch (final TandemException e) {
                // A TandemException means the written bytes fail EnumStringItemProcessor.isValid,
                // so it is rethrown as IllegalArgumentException.
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }

    /** The Constant LOG_TAG. */
    private static final String LOG_TAG = RetSettingsParamEnumString.class.getSimpleName();

    /**
     * Instantiates a new Param setting enum string response payload.<br>
     *
     * @param payload the payload
     */
    private RetSettingsParamEnumString(final byte[] payload) {
        // Private, so instances come only from create.
        super(payload);
    }
}
