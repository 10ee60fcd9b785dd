/*
 * Wraps set-param payloads that carry a timezone name, written and read back by
 * TimezoneItemProcessor after the shared header. Only Factory.create reaches the private
 * constructor, so getTimezone always parses bytes that passed isValidTimezoneMessage.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.param;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.TimezoneItemProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class SetSettingsParamTimezone extends SetSettingsParam {
    private static final String TAG = SetSettingsParamTimezone.class.getSimpleName();

    private SetSettingsParamTimezone(byte[] payload) {
        super(payload);
    }

    /**
     * Decodes the name from getData() through TimezoneItemProcessor.parseText on every call.
     */
    public String getTimezone() {
        return TimezoneItemProcessor.parseText(getData());
    }

    public static class Factory extends SetSettingsParam.Factory {
        /**
         * The shared header and function-type checks come first, then
         * TimezoneItemProcessor.isValidTimezoneMessage on the full payload.
         */
        @Override
        public boolean accepts(byte[] payload) {
            if (!super.accepts(payload)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }
            return TimezoneItemProcessor.isValidTimezoneMessage(payload);
        }

        /**
         * Throws TandemException instead of wrapping bytes that accepts rejects.
         */
        @Override
        public SetSettingsParamTimezone create(byte[] payload) throws TandemException {
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new SetSettingsParamTimezone(payload);
        }

        /**
         * Writes index and timeZone through TimezoneItemProcessor.writeTimezoneNameRequest, then
         * runs create; a name the check refuses surfaces as IllegalArgumentException.
         */
        public SetSettingsParamTimezone buildPayload(int index, String timeZone) {
            ByteArrayOutputStream o = super.createHeaderStream();
            TimezoneItemProcessor.writeTimezoneNameRequest(o, index, timeZone);
            try {
                return create(o.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }

    }
}
