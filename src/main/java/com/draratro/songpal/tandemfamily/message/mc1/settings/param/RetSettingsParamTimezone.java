package com.draratro.songpal.tandemfamily.message.mc1.settings.param;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.TimezoneItemProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * MC1 Get Timezone parameter response payload message class.<br>
 *
 */
public final class RetSettingsParamTimezone extends RetSettingsParam {
    /**
     * MC1 Get Timezone parameter response payload message factory class.<br>
     *
     */
    public static class Factory extends RetSettingsParam.Factory {
        /**
         * Instantiates a new getTimezone response payload factory.<br>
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
            // does not require the timezone type, so TimezoneItemProcessor.isValidTimezoneMessage
            // decides the rest.
            if (!super.accepts(payload)) {
                SpLog.debug(LOG_TAG, "!super.isValid()");
                return false;
            }
            return TimezoneItemProcessor.isValidTimezoneMessage(payload);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public RetSettingsParamTimezone create(final byte[] payload) throws TandemException {
            // Invalid payloads throw, so getTimezone only parses bytes that passed accepts.
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new RetSettingsParamTimezone(payload);
        }

        /**
         * Creates the timezone response payload object.<br>
         *
         * @param index  the index
         * @param timezoneName  the timezone name
         * @return the param setting timezone
         */
        public RetSettingsParamTimezone createTimezone(final int index,
                                                      final String timezoneName) {
            // TimezoneItemProcessor writes the index and the timezone name after the command. The
            // bytes then go through create, so a name it cannot validate ends in an exception.
            final ByteArrayOutputStream stream = super.createStream();
            TimezoneItemProcessor.writeTimezoneNameRequest(stream, index, timezoneName);
            try {
                return create(stream.toByteArray());
            } catch (final TandemException e) {
                // That TandemException is rethrown as IllegalArgumentException, so callers of
                // createTimezone handle no checked exception.
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }

    /** The Constant LOG_TAG. */
    private static final String LOG_TAG = RetSettingsParamTimezone.class.getSimpleName();

    /**
     * Instantiates a new Param setting timezone response payload.<br>
     *
     * @param payload the payload
     */
    private RetSettingsParamTimezone(final byte[] payload) {
        super(payload);
    }

    /**
     * Gets the timezone name.<br>
     *
     * @return the timezone name
     */
    public String getTimezone() {
        // Parsed from the stored payload on every call; nothing is cached.
        return TimezoneItemProcessor.parseText(getData());
    }
}
