/*
 * Wraps a settings notification for a WebUrl item. Factory.create admits a payload only after
 * accepts passes both the base factory's test and WebUrlItemProcessor.isValidUrlRequest. For
 * outbound messages, encode takes an item and an integer value, writes them with writeUrlIndex
 * into a stream from the base factory, and validates the bytes through create.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.param;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.WebUrlItemProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * Settings parameter WebUrl
 */
public final class NtfySettingsParamWebUrl extends NtfySettingsParam {

    private static final String tag = "NtfySettingsParamWebUrl";

    private NtfySettingsParamWebUrl(byte[] payload) {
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
            // Once the base test passes, isValidUrlRequest alone decides acceptance; this class
            // declares no accessor to read the value back.
            return WebUrlItemProcessor.isValidUrlRequest(payload);
        }

        @Override
        public NtfySettingsParamWebUrl create(byte[] payload) throws TandemException {
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new NtfySettingsParamWebUrl(payload);
        }

        /**
         * Construct an instance for creating outbound message
         *
         * @return an instance
         */
        public NtfySettingsParamWebUrl encode(int item, int value) {
            ByteArrayOutputStream baos = super.newStream();
            WebUrlItemProcessor.writeUrlIndex(baos, item, value);
            try {
                // A rejection here means the bytes writeUrlIndex produced failed
                // isValidUrlRequest, so it is reported as an unchecked IllegalArgumentException
                // instead of a checked exception.
                return create(baos.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
