/*
 * Reads a settings-status payload for an enumerated item whose candidates are string-based, using
 * EnumStringItemProcessor for availability, candidates, pre-action, name and string type. The
 * candidate type comes from the shared ProcessorCandidateString part rather than from this
 * processor. The nested Factory is the sole source of instances. accepts requires the base and
 * candidate checks, create throws for rejected bytes, and build encodes everything and sends it
 * back through create.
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

public final class RetSettingsStatusEnumString extends RetSettingsStatus {
    private static final String TAG = "RetSettingsStatusEnumString";

    /**
     * Private, so every instance carries bytes that Factory.create has already accepted.
     */
    private RetSettingsStatusEnumString(byte[] data) {
        super(data);
    }

    public Availability getAvailability() {
        return EnumStringItemProcessor.getAvailability(getData());
    }

    /**
     * Candidates are decoded afresh from the payload on each call as
     * ProcessorCandidateString.Candidate values.
     */
    public List<ProcessorCandidateString.Candidate> getCandidates() {
        return EnumStringItemProcessor.getCandidates(getData());
    }

    public SettingPreAction getPreAction() {
        return EnumStringItemProcessor.getPreAction(getData());
    }

    public String getName() {
        return EnumStringItemProcessor.getName(getData());
    }

    public StringType getStringType() {
        return EnumStringItemProcessor.getStringType(getData());
    }

    public static class Factory extends RetSettingsStatus.Factory {
        @Override
        public boolean accepts(final byte[] data) {
            // The candidate check runs only after the base check passes; only the base failure
            // path logs.
            if (!super.accepts(data)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }

            return (EnumStringItemProcessor.isValidWithCandidates(data));
        }

        @Override
        public RetSettingsStatusEnumString create(final byte[] data)
                throws TandemException {
            if (!accepts(data)) {
                throw new TandemException("invalid payload !", data);
            }

            return new RetSettingsStatusEnumString(data);
        }

        /**
         * Candidates use the shared ProcessorCandidateString.Candidate type and are written with
         * the other fields by writeItemWithCandidates.
         */
        public RetSettingsStatusEnumString build(
                final int identifierIndex,
                final StringType stringType,
                final String name,
                final Availability availability,
                final SettingPreAction preAction,
                final List<ProcessorCandidateString.Candidate> candidates
        ) {
            final ByteArrayOutputStream stream = super.createStream();
            EnumStringItemProcessor.writeItemWithCandidates(stream, identifierIndex, stringType,
                    name, availability, preAction, candidates);

            try {
                // Reparsing through create applies accepts to the built bytes, so invalid
                // arguments end as IllegalArgumentException wrapping the TandemException.
                return create(stream.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
