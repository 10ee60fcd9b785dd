/*
 * Holds a settings-status reply for a sound field item whose value is chosen from a list of
 * candidate strings. Unlike several sibling replies, it exposes no post action; neither the
 * getters nor the builder handle one. SoundFieldItemProcessor's parse methods read each field from
 * the base class's data on every call. The nested Factory accepts a payload only when the base
 * RetSettingsStatus check passes and hasValidCandidates approves it. Built payloads from
 * writeCandidatesSetting go through that same check.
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
 * Settings status reply for a sound field item.
 */
public final class RetSettingsStatusSoundField extends RetSettingsStatus {

    private static final String TAG = RetSettingsStatusSoundField.class.getSimpleName();

    /**
     * Private, so instances exist only after Factory has validated the payload.
     */
    private RetSettingsStatusSoundField(final byte[] payload) {
        super(payload);
    }

    public Availability getAvailability() {
        return SoundFieldItemProcessor.parseAvailability(super.getData());
    }

    /**
     * Each call returns a list freshly produced by parseCandidates from the payload. Nothing is
     * kept between calls.
     */
    public List<ProcessorCandidateString.Candidate> getCandidates() {
        return SoundFieldItemProcessor.parseCandidates(super.getData());
    }

    public SettingPreAction getPreAction() {
        return SoundFieldItemProcessor.parsePreAction(super.getData());
    }

    public String getLabel() {
        return SoundFieldItemProcessor.parseName(super.getData());
    }

    public StringType getStringType() {
        return SoundFieldItemProcessor.parseStringType(super.getData());
    }

    public static class Factory extends RetSettingsStatus.Factory {

        @Override
        public boolean accepts(byte[] payload) {
            // The base check comes first, and a failure is logged at debug level. Only then is the
            // candidate validation run.
            if (!super.accepts(payload)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }

            return SoundFieldItemProcessor.hasValidCandidates(payload);
        }

        @Override
        public RetSettingsStatusSoundField create(byte[] payload) throws TandemException {
            // Relies on the overriding accepts, so a payload with candidates that fail validation
            // is refused with TandemException.
            if (!this.accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }

            return new RetSettingsStatusSoundField(payload);
        }

        /**
         * The candidates list is passed straight to writeCandidatesSetting after the common item
         * fields. This builder takes no post action argument.
         */
        public RetSettingsStatusSoundField create(int itemNumber, StringType type, String label, Availability availability, SettingPreAction preAction, List<ProcessorCandidateString.Candidate> candidates) {
            final ByteArrayOutputStream payload = createStream();
            SoundFieldItemProcessor.writeCandidatesSetting(payload, itemNumber, type, label, availability, preAction, candidates);
            try {
                return this.create(payload.toByteArray());
            } catch (TandemException e) {
                // Bytes written by SoundFieldItemProcessor are expected to validate, so a
                // rejection is wrapped in IllegalArgumentException, keeping the builder free of
                // checked exceptions.
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
