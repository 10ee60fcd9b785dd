/*
 * Wraps a settings notification carrying a timezone as text. Factory.accepts requires the base
 * factory's test and then TimezoneItemProcessor.isValidTimezoneMessage, and create constructs only
 * from payloads that pass. encode writes an item and a timezone string with
 * writeTimezoneNameRequest and feeds the bytes back through create. getTimezone decodes the text
 * from the stored data.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.param;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.TimezoneItemProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * Settings parameter Timezone
 */
public final class NtfySettingsParamTimezone extends NtfySettingsParam {

    private static final String tag = "NtfySettingsParamTimezone";


    private NtfySettingsParamTimezone(byte[] payload) {
        super(payload);
    }

    /**
     * TimezoneItemProcessor.parseText decodes the text from getData() on each call rather than
     * keeping it in a field.
     */
    public String getTimezone() {
        return TimezoneItemProcessor.parseText(getData());
    }

    /**
     * Factory to create an instance
     */
    public static class Factory extends NtfySettingsParam.Factory {
        @Override
        public boolean accepts(byte[] payload) {
            if (!super.accepts(payload)) {
                SpLog.debug(tag, "!super.isValid()");
                return false;
            }
            return TimezoneItemProcessor.isValidTimezoneMessage(payload);
        }

        @Override
        public NtfySettingsParamTimezone create(byte[] payload) throws TandemException {
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new NtfySettingsParamTimezone(payload);
        }

        /**
         * Construct an instance for creating outbound message
         *
         * @return an instance
         */
        public NtfySettingsParamTimezone encode(int item, String value) {
            ByteArrayOutputStream baos = super.newStream();
            // The given text is handed to the processor unchanged. If the resulting bytes fail
            // isValidTimezoneMessage, encode throws IllegalArgumentException.
            TimezoneItemProcessor.writeTimezoneNameRequest(baos, item, value);
            try {
                return create(baos.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
