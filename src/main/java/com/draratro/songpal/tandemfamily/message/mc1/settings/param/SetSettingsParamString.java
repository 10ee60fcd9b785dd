/*
 * Wraps set-param payloads that carry a text setting together with its StringType.
 * StringItemProcessor writes the fields and checks them, and it also parses the type and the text
 * back out of getData(). Instances exist only through Factory.create, so both getters run on bytes
 * that passed isValidText.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.param;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.StringItemProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class SetSettingsParamString extends SetSettingsParam {
    private static final String TAG = SetSettingsParamString.class.getSimpleName();

    private SetSettingsParamString(byte[] payload) {
        super(payload);
    }

    /**
     * Parses the type from getData() on each call, with no caching.
     */
    public StringType getStringType() {
        return StringItemProcessor.parseStringType(getData());
    }

    /**
     * Decodes the text through StringItemProcessor.parseText on each call; the decoding rules
     * belong to that processor.
     */
    public String getString() {
        return StringItemProcessor.parseText(getData());
    }

    public static class Factory extends SetSettingsParam.Factory {

        /**
         * Runs the shared header and function-type check, then StringItemProcessor.isValidText on
         * the whole payload.
         */
        @Override
        public boolean accepts(byte[] payload) {
            if (!super.accepts(payload)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }
            return StringItemProcessor.isValidText(payload);
        }

        /**
         * Throws TandemException with the payload for bytes that accepts rejects.
         */
        @Override
        public SetSettingsParamString create(byte[] payload) throws TandemException {
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new SetSettingsParamString(payload);
        }

        /**
         * StringItemProcessor.writeNameRequest appends index, nameType and name to a fresh header;
         * create re-validates, so text the check refuses ends in IllegalArgumentException rather
         * than a returned object.
         */
        public SetSettingsParamString buildPayload(int index, StringType nameType, String name) {
            ByteArrayOutputStream o = super.createHeaderStream();
            StringItemProcessor.writeNameRequest(o, index, nameType, name);
            try {
                return create(o.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }

    }
}
