/*
 * Wraps a settings notification for a RangeInteger item. Inbound payloads reach the private
 * constructor only through Factory.create, which first requires accepts to pass the base factory's
 * test and then RangeIntegerItemProcessor.isLengthEight. Factory.encode builds outbound bytes with
 * writeValue on a stream from the base factory and validates them through the same create call.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.param;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.RangeIntegerItemProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * Notify Settings parameter of RangeInteger
 */
public final class NtfySettingsParamRangeInteger extends NtfySettingsParam {

    private static final String tag = "NtfySettingsParamRangeInteger";


    /**
     * The constructor is private, so instances come only from Factory.create, which has already
     * checked the payload.
     */
    private NtfySettingsParamRangeInteger(byte[] payload) {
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
            return RangeIntegerItemProcessor.isLengthEight(payload);
        }

        @Override
        public NtfySettingsParamRangeInteger create(byte[] payload) throws TandemException {
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new NtfySettingsParamRangeInteger(payload);
        }

        /**
         * Construct an instance for creating outbound message
         *
         * @return an instance
         */
        public NtfySettingsParamRangeInteger encode(int item, int value) {
            ByteArrayOutputStream baos = super.newStream();
            RangeIntegerItemProcessor.writeValue(baos, item, value);
            try {
                return create(baos.toByteArray());
            } catch (TandemException e) {
                // This catch is reached only if the bytes written by writeValue fail accepts. The
                // cause keeps the TandemException and its payload.
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
