/*
 * Wraps a timezone settings status notification that carries only the common item fields and has
 * no type-specific value. Factory.accepts requires both the inherited NtfySettingsStatus check and
 * TimezoneItemProcessor.isValidTimezoneSetting before create calls the private constructor. build
 * writes the fields with writeTimezoneSetting and sends the bytes back through create. The getters
 * decode from getData() through TimezoneItemProcessor on every call.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.status;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.TimezoneItemProcessor;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPostAction;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * Settings status notification for a timezone setting item.
 */
public final class NtfySettingsStatusTimezone extends NtfySettingsStatus {

    /**
     * The constructor is private, so every instance comes from this factory with a payload that
     * passed accepts.
     */
    public static class Factory extends NtfySettingsStatus.Factory {

        @Override
        public boolean accepts(byte[] payload) {
            // The base check runs first, and a failure returns before isValidTimezoneSetting is
            // reached.
            if (!super.accepts(payload)) {
                SpLog.debug(logTag, "!super.isValid()");
                return false;
            }
            return TimezoneItemProcessor.isValidTimezoneSetting(payload);
        }

        @Override
        public NtfySettingsStatusTimezone create(byte[] payload) throws TandemException {
            // Payloads produced by build are validated here as well, so build and received
            // payloads follow one acceptance rule.
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new NtfySettingsStatusTimezone(payload);
        }

        /**
         * Only the common item fields are taken, and they are written in this parameter order by
         * writeTimezoneSetting.
         */
        public NtfySettingsStatusTimezone build(
                int itemNumber,
                StringType tagType,
                String label,
                Availability availability,
                SettingPreAction preAction,
                SettingPostAction postAction) {
            final ByteArrayOutputStream baos = super.newStream();
            TimezoneItemProcessor.writeTimezoneSetting(baos,
                    itemNumber, tagType, label, availability, preAction, postAction);
            // A failure here means writeTimezoneSetting produced bytes that isValidTimezoneSetting
            // rejects. It is reported as an unchecked IllegalArgumentException.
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
    private static final String logTag = "NtfySettingsStatusTimezone";

    /**
     * Only Factory.create reaches this, after validation.
     */
    private NtfySettingsStatusTimezone(byte[] payload) {
        super(payload);
    }

    /**
     * Each getter decodes its field from getData() again on every call.
     */
    public Availability getAvailability() {
        return TimezoneItemProcessor.parseAvailability(getData());
    }

    public SettingPostAction getPostAction() {
        return TimezoneItemProcessor.parsePostAction(getData());
    }

    public SettingPreAction getPreAction() {
        return TimezoneItemProcessor.parsePreAction(getData());
    }

    /**
     * Returns the name decoded by TimezoneItemProcessor.parseName.
     */
    public String getText() {
        return TimezoneItemProcessor.parseName(getData());
    }

    public StringType getStringType() {
        return TimezoneItemProcessor.parseStringType(getData());
    }

}
