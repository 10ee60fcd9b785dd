/*
 * Wraps a lighting-item settings status notification around its raw payload bytes. The nested
 * Factory checks a payload in two stages, first the inherited NtfySettingsStatus check and then
 * LightingItemProcessor.isValidPacket, and only then calls the private constructor. build works in
 * the other direction: it writes the fields with LightingItemProcessor.writeItem and sends the
 * bytes back through create. Each getter parses getData() through the same processor on every
 * call.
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
 * Settings status notification for a lighting setting item.
 */
public final class NtfySettingsStatusLightning extends NtfySettingsStatus {

    /**
     * This is the only way to get instances, because the constructor is private, so every object
     * it returns has passed accepts.
     */
    public static class Factory extends NtfySettingsStatus.Factory {

        @Override
        public boolean accepts(byte[] payload) {
            // The base check runs first, and the early return means the lighting parser never sees
            // a payload that the common check has rejected.
            if (!super.accepts(payload)) {
                SpLog.debug(logTag, "!super.isValid()");
                return false;
            }
            return LightingItemProcessor.isValidPacket(payload);
        }

        @Override
        public NtfySettingsStatusLightning create(byte[] payload) throws TandemException {
            // Payloads built by build are checked here too, so built and received payloads follow
            // one acceptance rule.
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new NtfySettingsStatusLightning(payload);
        }

        public NtfySettingsStatusLightning build(
                int itemNumber,
                StringType tagType,
                String label,
                Availability availability,
                SettingPreAction preAction,
                SettingPostAction postAction,
                int majorVersion,
                int minorVersion,
                LightingPattern lightingPattern) {
            // The stream comes from the inherited newStream, so writeItem appends the item fields
            // after whatever that stream already holds.
            final ByteArrayOutputStream baos = super.newStream();
            LightingItemProcessor.writeItem(baos,
                    itemNumber, tagType, label, availability, preAction, postAction,
                    majorVersion, minorVersion, lightingPattern);
            // create fails here only if writeItem produced bytes that isValidPacket rejects. That
            // is reported as an unchecked IllegalArgumentException because build declares no
            // checked exception.
            try {
                return create(baos.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }

    /**
     * This is static so that the static nested Factory can log with it.
     */
    private static final String logTag = "NtfySettingsStatusLightning";

    private NtfySettingsStatusLightning(byte[] payload) {
        super(payload);
    }

    /**
     * Each getter here parses getData() again on every call, and no value is cached.
     */
    public Availability getAvailability() {
        return LightingItemProcessor.getAvailability(getData());
    }

    public LightingPattern getLightingPattern() {
        return LightingItemProcessor.getLightingPattern(getData());
    }

    public SettingPostAction getPostAction() {
        return LightingItemProcessor.getPostAction(getData());
    }

    public SettingPreAction getPreAction() {
        return LightingItemProcessor.getPreAction(getData());
    }

    /**
     * Returns the label decoded by LightingItemProcessor.getLabel.
     */
    public String getName() {
        return LightingItemProcessor.getLabel(getData());
    }

    public StringType getStringType() {
        return LightingItemProcessor.getStringType(getData());
    }

}
