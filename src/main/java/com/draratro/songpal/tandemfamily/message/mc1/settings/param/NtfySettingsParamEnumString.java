/*
 * Represents a settings notification for a string enumeration item; it keeps the raw payload and
 * declares no accessors of its own. A payload becomes an instance only via Factory.create, after
 * accepts approves it with the base factory's test and then EnumStringItemProcessor.isValid.
 * Factory.encode writes an item and an integer value with writeSettingIndex into a stream from the
 * base factory, then turns the bytes into an instance the same way.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.param;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.EnumStringItemProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * Notify Settings parameter of String Enumeration
 */
public final class NtfySettingsParamEnumString extends NtfySettingsParam {

    private static final String tag = "NtfySettingsParamEnumString";

    private NtfySettingsParamEnumString(byte[] payload) {
        super(payload);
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
            return EnumStringItemProcessor.isValid(payload);
        }

        @Override
        public NtfySettingsParamEnumString create(byte[] payload) throws TandemException {
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new NtfySettingsParamEnumString(payload);
        }

        /**
         * Construct an instance for creating outbound message
         *
         * @return an instance
         */
        public NtfySettingsParamEnumString encode(int item, int value) {
            ByteArrayOutputStream baos = super.newStream();
            EnumStringItemProcessor.writeSettingIndex(baos, item, value);
            try {
                return create(baos.toByteArray());
            } catch (TandemException e) {
                // encode declares no checked exception, so a rejection of self-built bytes
                // surfaces as an unchecked IllegalArgumentException wrapping the original
                // TandemException.
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
