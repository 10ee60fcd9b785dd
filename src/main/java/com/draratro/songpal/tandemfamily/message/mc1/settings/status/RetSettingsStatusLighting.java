/*
 * Represents a settings-status reply for a lighting item, adding a lighting pattern to the
 * availability, action, label and string-type fields. LightingItemProcessor does all the parsing,
 * reading the base class's data anew on every getter call. Construction goes only through the
 * nested Factory, which checks the base RetSettingsStatus rule and then
 * LightingItemProcessor.isValidPacket. The builder overload also writes gradation bounds and a
 * pattern, then feeds the result back through the same check.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.status;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.LightingItemProcessor;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.LightingPattern;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPostAction;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * Settings status reply for a lighting item.
 */
public final class RetSettingsStatusLighting extends RetSettingsStatus {

    private static final String TAG = RetSettingsStatusLighting.class.getSimpleName();

    /**
     * Private: the only callers are the Factory create methods, and both go through accepts first.
     */
    private RetSettingsStatusLighting(final byte[] payload) {
        super(payload);
    }

    public Availability getAvailability() {
        return LightingItemProcessor.getAvailability(super.getData());
    }

    /**
     * Parsed by getLightingPattern from the payload on each call. It is not stored at
     * construction.
     */
    public LightingPattern getPattern() {
        return LightingItemProcessor.getLightingPattern(super.getData());
    }

    public SettingPostAction getPostAction() {
        return LightingItemProcessor.getPostAction(super.getData());
    }

    public SettingPreAction getPreAction() {
        return LightingItemProcessor.getPreAction(super.getData());
    }

    public String getLabel() {
        return LightingItemProcessor.getLabel(super.getData());
    }

    public StringType getStringType() {
        return LightingItemProcessor.getStringType(super.getData());
    }

    public static class Factory extends RetSettingsStatus.Factory {

        @Override
        public boolean accepts(byte[] payload) {
            // Ordering matters here. The lighting-specific validation runs only after the base
            // check passes, and a base failure is logged at debug level before false is returned.
            if (!super.accepts(payload)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }

            return LightingItemProcessor.isValidPacket(payload);
        }

        @Override
        public RetSettingsStatusLighting create(byte[] payload) throws TandemException {
            // Dispatches to the overriding accepts, so a payload that fails either check raises
            // TandemException with the offending bytes attached.
            if (!this.accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }

            return new RetSettingsStatusLighting(payload);
        }

        /**
         * Writes the item number, string type, label, availability, actions, gradationMin,
         * gradationMax and lightingPattern into the stream from createStream, in that order. It
         * then builds the instance from those bytes.
         */
        public RetSettingsStatusLighting create(int itemNumber, final StringType stringType, final String label, final Availability availability, SettingPreAction preAction, SettingPostAction postAction, int gradationMin, int gradationMax, final LightingPattern lightingPattern) {
            final ByteArrayOutputStream payload = createStream();
            LightingItemProcessor.writeItem(payload, itemNumber, stringType, label, availability, preAction, postAction, gradationMin, gradationMax, lightingPattern);
            try {
                return this.create(payload.toByteArray());
            } catch (TandemException e) {
                // The payload was produced by LightingItemProcessor itself, so rejection means the
                // writer and validator disagree. That is raised as IllegalArgumentException rather
                // than a checked exception.
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
