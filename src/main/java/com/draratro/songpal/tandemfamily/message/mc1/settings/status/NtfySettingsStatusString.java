/*
 * Wraps a string-item settings status notification around its payload bytes. Besides the common
 * item fields, the payload holds an input pattern and a maximum length. Factory.accepts requires
 * both the inherited NtfySettingsStatus check and StringItemProcessor.hasValidInputPattern before
 * create calls the private constructor. build writes all fields with writeStringSetting into a
 * stream from newStream and parses them back through create. Each getter decodes its field from
 * getData() through StringItemProcessor when called.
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
 * Settings status notification for a string setting item.
 */
public final class NtfySettingsStatusString extends NtfySettingsStatus {

    /**
     * This is the only path to an instance, because the constructor is private. Every instance
     * holds a payload that accepts approved.
     */
    public static class Factory extends NtfySettingsStatus.Factory {

        @Override
        public boolean accepts(byte[] payload) {
            // The early return keeps payloads that failed the common check away from the
            // input-pattern parser.
            if (!super.accepts(payload)) {
                SpLog.debug(logTag, "!super.isValid()");
                return false;
            }
            return StringItemProcessor.hasValidInputPattern(payload);
        }

        @Override
        public NtfySettingsStatusString create(byte[] payload) throws TandemException {
            // Bytes from build pass through this same check, so the written input pattern must
            // satisfy hasValidInputPattern.
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new NtfySettingsStatusString(payload);
        }

        /**
         * The input pattern and maxLength are written after the common item fields. Both are read
         * back by getInputPattern and getMaxLength.
         */
        public NtfySettingsStatusString build(
                int itemNumber,
                StringType tagType,
                String label,
                Availability availability,
                SettingPreAction preAction,
                SettingPostAction postAction,
                StringInputPattern inputPattern,
                int maxLength) {
            final ByteArrayOutputStream baos = super.newStream();
            StringItemProcessor.writeStringSetting(baos,
                    itemNumber, tagType, label, availability, preAction, postAction,
                    inputPattern, maxLength);
            // create only throws if writeStringSetting output fails hasValidInputPattern. That
            // case is rethrown unchecked, so build declares no exception.
            try {
                return create(baos.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }

    /**
     * This is static so the static nested Factory can log with it.
     */
    private static final String logTag = "NtfySettingsStatusString";

    /**
     * This is private so that instances exist only after Factory.create has validated the payload.
     */
    private NtfySettingsStatusString(byte[] payload) {
        super(payload);
    }

    /**
     * None of these getters caches anything, and each one parses getData() on every call.
     */
    public Availability getAvailability() {
        return StringItemProcessor.parseAvailability(getData());
    }

    /**
     * Returns the item number as stored in the payload by build or by the sender.
     */
    public int getItemNumber() {
        return StringItemProcessor.parseItemNumber(getData());
    }

    public int getMaxLength() {
        return StringItemProcessor.parseMaxLength(getData());
    }

    public SettingPostAction getPostAction() {
        return StringItemProcessor.parsePostAction(getData());
    }

    public SettingPreAction getPreAction() {
        return StringItemProcessor.parsePreAction(getData());
    }

    public StringInputPattern getInputPattern() {
        return StringItemProcessor.parseInputPattern(getData());
    }

    public String getText() {
        return StringItemProcessor.parseName(getData());
    }

    /**
     * The string type is decoded with parseStringTypeFromIdentifier, not the parseStringType name
     * that other processors use.
     */
    public StringType getStringType() {
        return StringItemProcessor.parseStringTypeFromIdentifier(getData());
    }

}
