/*
 * Wraps a settings notification carrying a text value and decodes its length, string type and text
 * on demand from the stored data. Factory.accepts requires the base factory's test and then
 * StringItemProcessor.isValidText, and create enforces it before construction. encode writes an
 * item, a StringType and the text with writeNameRequest and passes the bytes back through create,
 * so outbound text must also satisfy isValidText.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.param;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.StringItemProcessor;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * Notify Settings string parameter
 */
public final class NtfySettingsParamString extends NtfySettingsParam {

    private static final String tag = "NtfySettingsParamString";

    private NtfySettingsParamString(byte[] payload) {
        super(payload);
    }

    /**
     * Reads index 5 of getData() through ByteDump.toUnsignedInt. getData() must hold at least six
     * bytes, or the array access throws ArrayIndexOutOfBoundsException.
     */
    public int getLength() {
        return ByteDump.toUnsignedInt(getData()[5]);
    }

    /**
     * StringItemProcessor parses the type and the text afresh from getData() on every call;
     * neither is stored in a field.
     */
    public StringType getType() {
        return StringItemProcessor.parseStringTypeFromIdentifier(getData());
    }

    public String getValue() {
        return StringItemProcessor.parseText(getData());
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
            return StringItemProcessor.isValidText(payload);
        }

        @Override
        public NtfySettingsParamString create(byte[] payload) throws TandemException {
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new NtfySettingsParamString(payload);
        }

        /**
         * Construct an instance for creating outbound message
         *
         * @return an instance
         */
        public NtfySettingsParamString encode(int item, StringType strType, String dValue) {
            ByteArrayOutputStream baos = super.newStream();
            StringItemProcessor.writeNameRequest(baos, item, strType, dValue);
            try {
                return create(baos.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
