/*
 * Wraps a settings notification for a RangeFloat item, created only through its nested factory.
 * accepts requires the base factory's test and then RangeFloatItemProcessor.isLengthEight, and
 * create throws TandemException for anything that fails. encode writes an item and a float through
 * writeFloatValue, then routes the bytes back through create.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.param;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.RangeFloatItemProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * Notify Settings parameter of RangeFloat
 */
public final class NtfySettingsParamRangeFloat extends NtfySettingsParam {

    private static final String tag = "NtfySettingsParamRangeFloat";

    private NtfySettingsParamRangeFloat(byte[] payload) {
        super(payload);
    }

    /**
     * Factory to create an instance
     */
    public static class Factory extends NtfySettingsParam.Factory {
        @Override
        public boolean accepts(byte[] payload) {
            // Only a failure of the base test is logged with this class's tag; a false result from
            // isLengthEight returns silently.
            if (!super.accepts(payload)) {
                SpLog.debug(tag, "!super.isValid()");
                return false;
            }
            return RangeFloatItemProcessor.isLengthEight(payload);
        }

        @Override
        public NtfySettingsParamRangeFloat create(byte[] payload) throws TandemException {
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new NtfySettingsParamRangeFloat(payload);
        }

        /**
         * Construct an instance for creating outbound message
         *
         * @return an instance
         */
        public NtfySettingsParamRangeFloat encode(int item, float value) {
            ByteArrayOutputStream baos = super.newStream();
            // The value stays a float all the way to the processor, which decides its byte form;
            // this class keeps no other copy of it.
            RangeFloatItemProcessor.writeFloatValue(baos, item, value);
            try {
                return create(baos.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
