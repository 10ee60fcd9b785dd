/*
 * Provides typed access to a settings-status payload for an enumerated item with candidates
 * decoded by EnumIntegerItemProcessor, plus availability, pre-action, name and string type. Each
 * getter parses the held bytes again. Instances are only made by the nested Factory. accepts
 * chains the base check with the candidate item check, create refuses anything accepts rejects,
 * and build encodes fields and candidates after the base stream's contents and then calls create
 * on the result.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.status;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.EnumIntegerItemProcessor;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;
import java.util.List;

public final class RetSettingsStatusEnumInteger extends RetSettingsStatus {
    private static final String TAG = "RetSettingsStatusEnumInteger";

    /**
     * Private, so the held bytes always come through Factory.create and have passed accepts.
     */
    private RetSettingsStatusEnumInteger(byte[] data) {
        super(data);
    }

    public Availability getAvailability() {
        return EnumIntegerItemProcessor.getAvailability(getData());
    }

    /**
     * The returned candidates are decoded from the payload on every call rather than stored.
     */
    public List<EnumIntegerItemProcessor.Candidate> getCandidates() {
        return EnumIntegerItemProcessor.getCandidates(getData());
    }

    public SettingPreAction getPreAction() {
        return EnumIntegerItemProcessor.getPreAction(getData());
    }

    public String getName() {
        return EnumIntegerItemProcessor.getName(getData());
    }

    public StringType getStringType() {
        return EnumIntegerItemProcessor.getStringType(getData());
    }

    public static class Factory extends RetSettingsStatus.Factory {
        @Override
        public boolean accepts(final byte[] data) {
            // The base check guards the candidate parse; a candidate failure returns false without
            // a log line.
            if (!super.accepts(data)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }

            return (EnumIntegerItemProcessor.isValidWithCandidates(data));
        }

        @Override
        public RetSettingsStatusEnumInteger create(final byte[] data)
                throws TandemException {
            if (!accepts(data)) {
                throw new TandemException("invalid payload !", data);
            }

            return new RetSettingsStatusEnumInteger(data);
        }

        /**
         * The fields and candidates go into a single writeItemWithCandidates call, so build and
         * accepts depend on the same candidate encoding.
         */
        public RetSettingsStatusEnumInteger build(
                final int identifierIndex,
                final StringType stringType,
                final String name,
                final Availability availability,
                final SettingPreAction preAction,
                final List<EnumIntegerItemProcessor.Candidate> candidates
        ) {
            final ByteArrayOutputStream stream = super.createStream();
            EnumIntegerItemProcessor.writeItemWithCandidates(stream, identifierIndex, stringType,
                    name, availability, preAction, candidates);

            try {
                // Passing the bytes through create makes accepts check them; a rejection becomes
                // an unchecked IllegalArgumentException.
                return create(stream.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
