/*
 * Wraps a notify-status payload for a boolean setting and reads its fields through
 * BooleanItemProcessor, which parses the whole payload array. The Factory validates first with the
 * parent's command and type checks, then with BooleanItemProcessor's post-action layout check.
 * createBoolean writes an item and passes the result back through create, so built messages meet
 * the same checks.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.status;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.BooleanItemProcessor;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPostAction;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class NtfySettingsStatusBoolean extends NtfySettingsStatus {

    private static final String logTag = NtfySettingsStatusBoolean.class.getSimpleName();

    private NtfySettingsStatusBoolean(byte[] data) {
        super(data);
    }

    /**
     * Each getter re-parses the stored array on every call; no result is cached.
     */
    public Availability getAvailability() {
        return BooleanItemProcessor.getAvailability(getData());
    }

    public int getOffset() {
        return BooleanItemProcessor.getIdentifierIndex(getData());
    }

    public SettingPostAction getPostAction() {
        return BooleanItemProcessor.getPostAction(getData());
    }

    public SettingPreAction getPreAction() {
        return BooleanItemProcessor.getPreAction(getData());
    }

    public String getString() {
        return BooleanItemProcessor.getName(getData());
    }

    public StringType getStringType() {
        return BooleanItemProcessor.getStringType(getData());
    }

    public static class Factory extends NtfySettingsStatus.Factory {

        @Override
        public boolean accepts(byte[] data) {
            // The parent check admits any of its listed function types; beyond it, only
            // BooleanItemProcessor.isValidWithPostAction is applied.
            if (!super.accepts(data)) {
                SpLog.debug(NtfySettingsStatusBoolean.logTag, "!super.isValid()");
                return false;
            }
            return BooleanItemProcessor.isValidWithPostAction(data);
        }

        @Override
        public NtfySettingsStatusBoolean create(byte[] data) throws TandemException {
            // Revalidates so every instance wraps an accepted array.
            if (!accepts(data)) {
                throw new TandemException("invalid payload !", data);
            }
            return new NtfySettingsStatusBoolean(data);
        }

        /**
         * Builds the payload on a stream already holding the notify command. A TandemException
         * from create means the written bytes failed validation and is rethrown as
         * IllegalArgumentException.
         */
        public NtfySettingsStatusBoolean createBoolean(
                int identify, StringType stringType, String name,
                Availability availability, SettingPreAction preAction, SettingPostAction postAction) {
            final ByteArrayOutputStream stream = super.newStream();
            BooleanItemProcessor.writeItem(stream, identify, stringType, name, availability, preAction, postAction);
            try {
                return create(stream.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
