/*
 * Wraps a settings notification payload for a float enumeration item and gates it behind a
 * two-stage check. Factory.create runs accepts, which applies the base factory's test and then
 * EnumFloatItemProcessor.isValid, and only then calls the private constructor, so every instance
 * built here has passed both checks. encode works the other way: it writes an item and a value
 * into the base stream and sends the resulting bytes back through create.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.param;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.EnumFloatItemProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * Notify Settings parameter of Float Enumeration reported from device
 */
public final class NtfySettingsParamEnumFloat extends NtfySettingsParam {

    private static final String tag = "NtfySettingsParamEnumFloat";


    private NtfySettingsParamEnumFloat(byte[] payload) {
        super(payload);
    }

    /**
     * Factory to create an instance
     */
    public static class Factory extends NtfySettingsParam.Factory {
        @Override
        public boolean accepts(byte[] payload) {
            // The base test runs first and short-circuits, so the processor check never sees a
            // payload the parent rejected. Only this first failure is logged.
            if (!super.accepts(payload)) {
                SpLog.debug(tag, "!super.isValid()");
                return false;
            }
            return EnumFloatItemProcessor.isValid(payload);
        }

        @Override
        public NtfySettingsParamEnumFloat create(byte[] payload) throws TandemException {
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new NtfySettingsParamEnumFloat(payload);
        }

        /**
         * Construct an instance for creating outbound message
         *
         * @return an instance
         */
        public NtfySettingsParamEnumFloat encode(int item, int value) {
            ByteArrayOutputStream baos = super.newStream();
            EnumFloatItemProcessor.writeSettingIndex(baos, item, value);
            try {
                return create(baos.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
