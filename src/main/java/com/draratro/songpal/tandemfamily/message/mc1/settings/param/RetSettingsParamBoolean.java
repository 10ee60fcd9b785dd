package com.draratro.songpal.tandemfamily.message.mc1.settings.param;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.BooleanItemProcessor;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingBoolean;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * MC1 Get boolean settings parameter response payload message class.<br>
 *
 */
public final class RetSettingsParamBoolean extends RetSettingsParam {
    /**
     * MC1 Get boolean settings parameter response payload message factory class.<br>
     *
     */
    public static class Factory extends RetSettingsParam.Factory {
        /**
         * Instantiates a new Param setting boolean response payload factory.<br>
         */
        public Factory() {
            super();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean accepts(final byte[] payload) {
            // The parent check only limits byte 0 and byte 1 to the shared allowed set and does
            // not single out the boolean type. BooleanItemProcessor.isValid makes the remaining
            // decision.
            if (!super.accepts(payload)) {
                SpLog.debug(LOG_TAG, "!super.isValid()");
                return false;
            }
            return BooleanItemProcessor.isValid(payload);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public RetSettingsParamBoolean create(final byte[] payload) throws TandemException {
            // Rejected payloads throw instead of returning null, so every instance holds bytes
            // that passed accepts.
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new RetSettingsParamBoolean(payload);
        }

        /**
         * Creates the param setting boolean response payload object.<br>
         *
         * @param index  the index
         * @param setting the value
         * @return the param setting boolean
         */
        public RetSettingsParamBoolean createBoolean(final int index,
                                                     final SettingBoolean setting) {
            // Builds a payload from the command stream plus the index and setting written by
            // BooleanItemProcessor. It then goes through create, so it meets the same checks as
            // received bytes.
            final ByteArrayOutputStream stream = super.createStream();
            BooleanItemProcessor.writeSetting(stream, index, setting);
            try {
                return create(stream.toByteArray());
            } catch (final TandemException e) {
                // A TandemException here means the writer produced bytes that its own validity
                // check rejects, so it is rethrown unchecked.
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }

    /** The Constant LOG_TAG. */
    private static final String LOG_TAG = RetSettingsParamBoolean.class.getSimpleName();

    /**
     * Instantiates a new Param setting boolean response payload.<br>
     *
     * @param payload the payload
     */
    private RetSettingsParamBoolean(final byte[] payload) {
        super(payload);
    }

    /**
     * Gets the index.<br>
     *
     * @return the index
     */
    public int getIndex() {
        // Parsed from the stored payload on every call; nothing is cached.
        return BooleanItemProcessor.getIdentifier(getData());
    }

    /**
     * Gets the setting.<br>
     *
     * @return the setting
     */
    public SettingBoolean getSetting() {
        return BooleanItemProcessor.getSettingBoolean(getData());
    }
}
