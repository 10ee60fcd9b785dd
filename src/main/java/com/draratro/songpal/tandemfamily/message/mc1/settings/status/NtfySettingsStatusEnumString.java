/*
 * Wraps a settings-status notification whose item is an enumeration with string candidates, and
 * exposes its availability, candidate list, pre-action, text and string type. The candidate type
 * is ProcessorCandidateString.Candidate, while every other field is read and written through
 * EnumStringItemProcessor. Getters decode the bytes from getData on each call. The Factory accepts
 * a payload only when the base checks and isValidWithCandidates both pass. Its field-based create
 * writes a payload and then validates it through the byte-based create, so a built message and a
 * received message are checked the same way.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.status;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.EnumStringItemProcessor;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.part.ProcessorCandidateString;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;
import java.util.List;

public final class NtfySettingsStatusEnumString extends NtfySettingsStatus {
    private static final String logTag = NtfySettingsStatusEnumString.class.getSimpleName();
    /**
     * Private, so every instance has been through Factory.accepts.
     */
    private NtfySettingsStatusEnumString(byte[] payload) {
        super(payload);
    }

    public Availability getAvailability() {
        return EnumStringItemProcessor.getAvailability(getData());
    }
    /**
     * Each call parses the candidate section of the payload again, and nothing is cached on the
     * instance.
     */
    public List<ProcessorCandidateString.Candidate> getCandidates() {
        return EnumStringItemProcessor.getCandidates(getData());
    }

    public SettingPreAction getPreAction() {
        return EnumStringItemProcessor.getPreAction(getData());
    }
    public String getText() {
        return EnumStringItemProcessor.getName(getData());
    }
    public StringType getStringType() {
        return EnumStringItemProcessor.getStringType(getData());
    }

    public static class Factory extends NtfySettingsStatus.Factory {
        @Override
        public boolean accepts(byte[] payload) {
            // General status validation comes first; only payloads that pass it are checked for
            // the string-candidate layout.
            if (!super.accepts(payload)) {
                SpLog.debug(logTag, "!super.isValid()");
                return false;
            }
            // When the base check has passed, this alone decides the result.
            return EnumStringItemProcessor.isValidWithCandidates(payload);
        }

        @Override
        public NtfySettingsStatusEnumString create(byte[] payload) throws TandemException {
            // Invalid bytes are reported with a TandemException that holds the payload, and no
            // object is created.
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new NtfySettingsStatusEnumString(payload);
        }

        /**
         * Encodes the fields and candidates after the header from newStream, then reparses them
         * with create(byte[]). The instance returned is therefore built from the bytes alone, in
         * the same way as a received one.
         */
        public NtfySettingsStatusEnumString create(int rawInt, StringType actualStringType, String text,
                Availability availability, SettingPreAction settingPreAction,
                List<ProcessorCandidateString.Candidate> candidates) {
            final ByteArrayOutputStream out = super.newStream();
            EnumStringItemProcessor.writeItemWithCandidates(out, rawInt, actualStringType, text, availability, settingPreAction,
                    candidates);
            try {
                return create(out.toByteArray());
            } catch (TandemException e) {
                // Only a disagreement between the encoder and the validator can throw here, so the
                // checked exception is wrapped as an unchecked IllegalArgumentException, with the
                // cause attached.
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
