/*
 * Wraps a sound-field settings status notification, whose payload carries a list of string
 * candidates. Factory.accepts requires the inherited NtfySettingsStatus check and then
 * SoundFieldItemProcessor.hasValidCandidates, and create constructs an instance only after both
 * pass. build writes the item and its candidate list with writeCandidatesSetting and sends the
 * bytes back through create. The getters decode fields from getData() through
 * SoundFieldItemProcessor on each call.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.status;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.SoundFieldItemProcessor;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.part.ProcessorCandidateString;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Settings status notification for a sound field setting item.
 */
public final class NtfySettingsStatusSoundField extends NtfySettingsStatus {

    /**
     * This is the only source of instances because the constructor is private. Each instance
     * returned has a payload whose candidates passed hasValidCandidates.
     */
    public static class Factory extends NtfySettingsStatus.Factory {

        @Override
        public boolean accepts(byte[] payload) {
            // The base check comes first and returns early on failure, so the candidate parser
            // only sees payloads that the common check accepted.
            if (!super.accepts(payload)) {
                SpLog.debug(logTag, "!super.isValid()");
                return false;
            }
            return SoundFieldItemProcessor.hasValidCandidates(payload);
        }

        @Override
        public NtfySettingsStatusSoundField create(byte[] payload) throws TandemException {
            // The check is run again for bytes produced by build, so a candidate list that writes
            // an invalid payload is caught here.
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new NtfySettingsStatusSoundField(payload);
        }

        /**
         * Unlike most sibling item types, this one takes no post-action parameter. The candidate
         * list is written after the common item fields.
         */
        public NtfySettingsStatusSoundField build(
                int itemNumber,
                StringType tagType,
                String label,
                Availability availability,
                SettingPreAction preAction,
                List<ProcessorCandidateString.Candidate> list) {
            final ByteArrayOutputStream baos = super.newStream();
            SoundFieldItemProcessor.writeCandidatesSetting(baos,
                    itemNumber, tagType, label, availability, preAction, list);
            // A TandemException here means writeCandidatesSetting produced bytes that
            // hasValidCandidates rejects. It surfaces as an IllegalArgumentException.
            try {
                return create(baos.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }

    /**
     * This is static so the static nested Factory can use it.
     */
    private static final String logTag = "NtfySettingsStatusSoundField";

    /**
     * Only Factory.create calls this, after accepts has succeeded.
     */
    private NtfySettingsStatusSoundField(byte[] payload) {
        super(payload);
    }

    public Availability getAvailability() {
        return SoundFieldItemProcessor.parseAvailability(getData());
    }

    /**
     * The candidate list is parsed from getData() on every call, so each call does the full parse
     * again.
     */
    public List<ProcessorCandidateString.Candidate> getCandidates() {
        return SoundFieldItemProcessor.parseCandidates(getData());
    }

    public SettingPreAction getPreAction() {
        return SoundFieldItemProcessor.parsePreAction(getData());
    }

    /**
     * Returns the name decoded by SoundFieldItemProcessor.parseName.
     */
    public String getText() {
        return SoundFieldItemProcessor.parseName(getData());
    }

    public StringType getStringType() {
        return SoundFieldItemProcessor.parseStringType(getData());
    }

}
