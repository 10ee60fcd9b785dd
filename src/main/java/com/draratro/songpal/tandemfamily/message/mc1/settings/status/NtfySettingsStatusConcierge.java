/*
 * Wraps a notify-status payload for a concierge setting, reading its fields through
 * ConciergeItemProcessor over the whole array. Unlike the boolean variant it carries no
 * post-action. The Factory validates with ConciergeItemProcessor.isValidWithPreAction after the
 * parent checks, and createConcierge writes availability and pre-action only before passing the
 * bytes back through create.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.status;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.ConciergeItemProcessor;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class NtfySettingsStatusConcierge extends NtfySettingsStatus {

    private static final String logTag = NtfySettingsStatusConcierge.class.getSimpleName();

    private NtfySettingsStatusConcierge(byte[] data) {
        super(data);
    }

    /**
     * Getters parse the stored array on each call, so they rely on the layout check done when the
     * instance was created.
     */
    public Availability getAvailability() {
        return ConciergeItemProcessor.getAvailability(getData());
    }

    public SettingPreAction getPreAction() {
        return ConciergeItemProcessor.getPreAction(getData());
    }

    public String getString() {
        return ConciergeItemProcessor.getName(getData());
    }

    public StringType getStringType() {
        return ConciergeItemProcessor.getStringType(getData());
    }

    public static class Factory extends NtfySettingsStatus.Factory {

        @Override
        public boolean accepts(byte[] data) {
            // Parent checks come first, so the processor only sees arrays with the notify command
            // and a listed function type.
            if (!super.accepts(data)) {
                SpLog.debug(NtfySettingsStatusConcierge.logTag, "!super.isValid()");
                return false;
            }
            return ConciergeItemProcessor.isValidWithPreAction(data);
        }

        @Override
        public NtfySettingsStatusConcierge create(byte[] data) throws TandemException {
            if (!accepts(data)) {
                throw new TandemException("invalid payload !", data);
            }
            return new NtfySettingsStatusConcierge(data);
        }

        /**
         * A TandemException here means the written item failed the Factory's own checks; it is
         * rethrown unchecked as IllegalArgumentException.
         */
        public NtfySettingsStatusConcierge createConcierge(
                int identify, StringType stringType, String name,
                Availability availability, SettingPreAction preAction) {
            final ByteArrayOutputStream stream = super.newStream();
            ConciergeItemProcessor.writeItem(stream, identify, stringType, name, availability, preAction);
            try {
                return create(stream.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
