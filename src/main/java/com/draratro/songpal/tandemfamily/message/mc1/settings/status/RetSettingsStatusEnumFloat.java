/*
 * Wraps a settings-status payload for an enumerated item whose candidates EnumFloatItemProcessor
 * decodes, alongside availability, pre-action, name and string type. Each getter parses the stored
 * bytes again on every call. The nested Factory is the only source of instances. Its accepts
 * requires the base check and then the candidate-aware item check, create throws on rejected
 * bytes, and build writes fields and candidates through writeItemWithCandidates before routing the
 * bytes back through create.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.status;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.EnumFloatItemProcessor;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;
import java.util.List;

public final class RetSettingsStatusEnumFloat extends RetSettingsStatus {
    private static final String TAG = "RetSettingsStatusEnumFloat";

    /**
     * Private, so only Factory.create, after accepts succeeds, builds an instance.
     */
    private RetSettingsStatusEnumFloat(byte[] data) {
        super(data);
    }

    public Availability getAvailability() {
        return EnumFloatItemProcessor.getAvailability(getData());
    }

    /**
     * Decodes the candidate list from the payload on each call, so repeated calls parse again.
     */
    public List<EnumFloatItemProcessor.Candidate> getCandidates() {
        return EnumFloatItemProcessor.getCandidates(getData());
    }

    public SettingPreAction getPreAction() {
        return EnumFloatItemProcessor.getPreAction(getData());
    }

    public String getName() {
        return EnumFloatItemProcessor.getName(getData());
    }

    public StringType getStringType() {
        return EnumFloatItemProcessor.getStringType(getData());
    }

    public static class Factory extends RetSettingsStatus.Factory {
        @Override
        public boolean accepts(final byte[] data) {
            // The candidate check runs only after the base check succeeds; only a base failure is
            // logged.
            if (!super.accepts(data)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }

            return (EnumFloatItemProcessor.isValidWithCandidates(data));
        }

        @Override
        public RetSettingsStatusEnumFloat create(final byte[] data)
                throws TandemException {
            if (!accepts(data)) {
                throw new TandemException("invalid payload !", data);
            }

            return new RetSettingsStatusEnumFloat(data);
        }

        /**
         * The candidates list is written together with the other fields in one
         * writeItemWithCandidates call, the encoding that isValidWithCandidates later checks.
         */
        public RetSettingsStatusEnumFloat build(
                final int identifierIndex,
                final StringType stringType,
                final String name,
                final Availability availability,
                final SettingPreAction preAction,
                final List<EnumFloatItemProcessor.Candidate> candidates
        ) {
            final ByteArrayOutputStream stream = super.createStream();
            EnumFloatItemProcessor.writeItemWithCandidates(stream, identifierIndex, stringType,
                    name, availability, preAction, candidates);

            try {
                // Reparsing through create turns a candidate list the validator rejects into an
                // IllegalArgumentException that wraps the TandemException.
                return create(stream.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
