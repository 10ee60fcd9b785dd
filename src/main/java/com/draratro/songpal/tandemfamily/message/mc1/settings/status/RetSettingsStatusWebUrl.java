/*
 * Holds a settings-status reply for a web URL item and exposes availability, pre action, URL and
 * string type, each decoded on demand by WebUrlItemProcessor. No post action is read or written.
 * Instances come only from the nested Factory, which requires the base RetSettingsStatus check and
 * then WebUrlItemProcessor.isValidUrlSetting. Its builder writes the fields with writeUrlSetting
 * and routes the bytes through the same check.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.status;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.WebUrlItemProcessor;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * Settings status reply for a web URL item.
 */
public final class RetSettingsStatusWebUrl extends RetSettingsStatus {

    private static final String TAG = RetSettingsStatusWebUrl.class.getSimpleName();

    /**
     * Private: instances are created only by Factory after accepts approves the payload.
     */
    private RetSettingsStatusWebUrl(final byte[] payload) {
        super(payload);
    }

    public Availability getAvailability() {
        return WebUrlItemProcessor.parseAvailability(super.getData());
    }

    public SettingPreAction getPreAction() {
        return WebUrlItemProcessor.parsePreAction(super.getData());
    }

    /**
     * Parsed by parseUrl from the stored data on each call.
     */
    public String getUrl() {
        return WebUrlItemProcessor.parseUrl(super.getData());
    }

    public StringType getStringType() {
        return WebUrlItemProcessor.parseStringType(super.getData());
    }

    public static class Factory extends RetSettingsStatus.Factory {

        @Override
        public boolean accepts(byte[] payload) {
            // The base rule is checked and logged on failure before any URL-specific validation
            // runs.
            if (!super.accepts(payload)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }

            return WebUrlItemProcessor.isValidUrlSetting(payload);
        }

        @Override
        public RetSettingsStatusWebUrl create(byte[] payload) throws TandemException {
            // this.accepts applies the overriding check, so a payload failing URL validation
            // raises TandemException carrying the bytes.
            if (!this.accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }

            return new RetSettingsStatusWebUrl(payload);
        }

        /**
         * The label argument is passed to writeUrlSetting alongside the item number, string type,
         * availability and pre action.
         */
        public RetSettingsStatusWebUrl create(int itemNumber, StringType stringType, String label, Availability availability, SettingPreAction preAction) {
            final ByteArrayOutputStream payload = createStream();
            WebUrlItemProcessor.writeUrlSetting(payload, itemNumber, stringType, label, availability, preAction);
            try {
                return this.create(payload.toByteArray());
            } catch (TandemException e) {
                // Self-built bytes are expected to validate, so any TandemException here is
                // rethrown as an unchecked IllegalArgumentException.
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
