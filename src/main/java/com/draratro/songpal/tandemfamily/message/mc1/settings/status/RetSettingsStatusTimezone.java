/*
 * Wraps a settings-status reply for a time zone item and decodes its availability, actions, label
 * and string type through TimezoneItemProcessor. Each getter re-reads the base class's data when
 * called. The nested Factory gates construction: a payload must pass the base RetSettingsStatus
 * check and then TimezoneItemProcessor.isValidTimezoneSetting. The builder overload writes only
 * the common item fields with writeTimezoneSetting, then validates the result through the same
 * create.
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
 * Settings status reply for a time zone item.
 */
public final class RetSettingsStatusTimezone extends RetSettingsStatus {

    private static final String TAG = RetSettingsStatusTimezone.class.getSimpleName();

    /**
     * Private so that construction always follows the Factory's acceptance check.
     */
    private RetSettingsStatusTimezone(final byte[] payload) {
        super(payload);
    }

    public Availability getAvailability() {
        return TimezoneItemProcessor.parseAvailability(super.getData());
    }

    public SettingPostAction getPostAction() {
        return TimezoneItemProcessor.parsePostAction(super.getData());
    }

    public SettingPreAction getPreAction() {
        return TimezoneItemProcessor.parsePreAction(super.getData());
    }

    public String getLabel() {
        return TimezoneItemProcessor.parseName(super.getData());
    }

    public StringType getStringType() {
        return TimezoneItemProcessor.parseStringType(super.getData());
    }

    public static class Factory extends RetSettingsStatus.Factory {

        @Override
        public boolean accepts(byte[] payload) {
            // A base failure is logged at debug level and stops here, before the time zone
            // validation is consulted.
            if (!super.accepts(payload)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }

            return TimezoneItemProcessor.isValidTimezoneSetting(payload);
        }

        @Override
        public RetSettingsStatusTimezone create(byte[] payload) throws TandemException {
            // Calls the overriding accepts, so both checks run, and throws TandemException with
            // the bytes when either fails.
            if (!this.accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }

            return new RetSettingsStatusTimezone(payload);
        }

        /**
         * Carries no zone value of its own; only item number, string type, label, availability and
         * the two actions are written.
         */
        public RetSettingsStatusTimezone create(int itemNumber, final StringType stringType, final String label, final Availability availability, SettingPreAction preAction, SettingPostAction postAction) {
            final ByteArrayOutputStream payload = createStream();
            TimezoneItemProcessor.writeTimezoneSetting(payload, itemNumber, stringType, label, availability, preAction, postAction);
            try {
                return this.create(payload.toByteArray());
            } catch (TandemException e) {
                // A payload produced by writeTimezoneSetting is expected to validate, so a
                // rejection is wrapped in IllegalArgumentException.
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
