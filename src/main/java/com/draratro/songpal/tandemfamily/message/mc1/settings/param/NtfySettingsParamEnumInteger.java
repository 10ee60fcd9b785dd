/*
 * Holds a settings notification payload for an integer enumeration item, built only through its
 * nested factory. Factory.accepts combines the base factory's test with
 * EnumIntegerItemProcessor.isValid. create refuses any payload that fails that test, and encode
 * builds outbound bytes with the processor and passes them back through create.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.param;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.EnumIntegerItemProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * Settings parameter Enumeration (int)
 */
public final class NtfySettingsParamEnumInteger extends NtfySettingsParam {

    private static final String tag = "NtfySettingsParamEnumInteger";

    private NtfySettingsParamEnumInteger(byte[] payload) {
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
            return EnumIntegerItemProcessor.isValid(payload);
        }

        @Override
        public NtfySettingsParamEnumInteger create(byte[] payload) throws TandemException {
            // Rejected input raises TandemException with the offending payload attached, so
            // callers parsing device data must handle a checked failure.
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new NtfySettingsParamEnumInteger(payload);
        }

        /**
         * Construct an instance for creating outbound message
         *
         * @return an instance
         */
        public NtfySettingsParamEnumInteger encode(int item, int value) {
            ByteArrayOutputStream baos = super.newStream();
            EnumIntegerItemProcessor.writeSettingIndex(baos, item, value);
            try {
                // Running the freshly written bytes through create checks that writeSettingIndex
                // produced a payload this same factory accepts.
                return create(baos.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
