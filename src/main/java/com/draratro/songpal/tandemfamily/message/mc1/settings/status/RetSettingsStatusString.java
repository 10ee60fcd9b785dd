/*
 * Represents a settings-status reply for a free-text string item, decoding availability, length
 * figures, actions, input pattern, label and string type through StringItemProcessor. Every getter
 * re-parses the base class's data; nothing is stored at construction. The nested Factory admits a
 * payload only if the base RetSettingsStatus check passes and
 * StringItemProcessor.hasValidInputPattern agrees. The builder overload serialises the fields with
 * writeStringSetting and returns the instance through that same validating create.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.status;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.StringItemProcessor;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPostAction;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.StringInputPattern;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * Settings status reply for a string item.
 */
public final class RetSettingsStatusString extends RetSettingsStatus {

    private static final String TAG = RetSettingsStatusString.class.getSimpleName();

    /**
     * Private: only Factory.create calls it, and only after accepts has returned true.
     */
    private RetSettingsStatusString(final byte[] payload) {
        super(payload);
    }

    public Availability getAvailability() {
        return StringItemProcessor.parseAvailability(super.getData());
    }

    public int getMinLength() {
        return StringItemProcessor.parseItemNumber(super.getData());
    }

    /**
     * Decoded with parseMaxLength each time. The builder writes this value from its maxLength
     * argument.
     */
    public int getMaxLength() {
        return StringItemProcessor.parseMaxLength(super.getData());
    }

    public SettingPostAction getPostAction() {
        return StringItemProcessor.parsePostAction(super.getData());
    }

    public SettingPreAction getPreAction() {
        return StringItemProcessor.parsePreAction(super.getData());
    }

    public StringInputPattern getInputPattern() {
        return StringItemProcessor.parseInputPattern(super.getData());
    }

    public String getLabel() {
        return StringItemProcessor.parseName(super.getData());
    }

    /**
     * Uses parseStringTypeFromIdentifier, unlike the plain parseStringType used by some sibling
     * replies.
     */
    public StringType getStringType() {
        return StringItemProcessor.parseStringTypeFromIdentifier(super.getData());
    }

    public static class Factory extends RetSettingsStatus.Factory {

        @Override
        public boolean accepts(byte[] payload) {
            // Logs and returns false when the base rule fails, so the input-pattern check is
            // reached only for base-valid payloads.
            if (!super.accepts(payload)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }

            return StringItemProcessor.hasValidInputPattern(payload);
        }

        @Override
        public RetSettingsStatusString create(byte[] payload) throws TandemException {
            // Dispatches to the overriding accepts. A payload whose input pattern fails validation
            // is thrown back as TandemException.
            if (!this.accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }

            return new RetSettingsStatusString(payload);
        }

        /**
         * Fields are written in parameter order. The input pattern precedes maxLength, and both
         * follow the common item fields.
         */
        public RetSettingsStatusString create(int itemNumber, final StringType stringType, final String label, final Availability availability, SettingPreAction preAction, SettingPostAction postAction, final StringInputPattern stringInputPattern, int maxLength) {
            final ByteArrayOutputStream payload = createStream();
            StringItemProcessor.writeStringSetting(payload, itemNumber, stringType, label, availability, preAction, postAction, stringInputPattern, maxLength);
            try {
                return this.create(payload.toByteArray());
            } catch (TandemException e) {
                // A payload written by writeStringSetting should pass, so a failure is treated as
                // a coding error and rethrown unchecked.
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
