/*
 * Wraps a web-URL settings status notification around its payload bytes. Factory.accepts requires
 * both the inherited NtfySettingsStatus check and WebUrlItemProcessor.isValidUrlSetting before
 * create calls the private constructor. build writes the fields with writeUrlSetting and routes
 * the bytes back through create. The getters decode from getData() through WebUrlItemProcessor on
 * every call.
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
 * Settings status notification for a web URL setting item.
 */
public final class NtfySettingsStatusWebUrl extends NtfySettingsStatus {

    /**
     * This is the only source of instances, since the constructor is private, and each one holds a
     * payload that accepts approved.
     */
    public static class Factory extends NtfySettingsStatus.Factory {

        @Override
        public boolean accepts(byte[] payload) {
            // The early return on a failed base check keeps such payloads away from
            // isValidUrlSetting.
            if (!super.accepts(payload)) {
                SpLog.debug(logTag, "!super.isValid()");
                return false;
            }
            return WebUrlItemProcessor.isValidUrlSetting(payload);
        }

        @Override
        public NtfySettingsStatusWebUrl create(byte[] payload) throws TandemException {
            // This check also runs for bytes from build, so a URL item written in an invalid form
            // fails here.
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new NtfySettingsStatusWebUrl(payload);
        }

        /**
         * This takes neither a post-action nor a separate URL parameter. Only the listed fields
         * are written by writeUrlSetting.
         */
        public NtfySettingsStatusWebUrl build(
                int itemNumber,
                StringType tagType,
                String label,
                Availability availability,
                SettingPreAction preAction) {
            final ByteArrayOutputStream baos = super.newStream();
            WebUrlItemProcessor.writeUrlSetting(baos,
                    itemNumber, tagType, label, availability, preAction);
            // create throws here only if writeUrlSetting and isValidUrlSetting disagree. That
            // failure is rethrown as an IllegalArgumentException.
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
    private static final String logTag = "NtfySettingsStatusWebUrl";

    /**
     * This is private, so instances exist only after Factory.create has validated the payload.
     */
    private NtfySettingsStatusWebUrl(byte[] payload) {
        super(payload);
    }

    public Availability getAvailability() {
        return WebUrlItemProcessor.parseAvailability(getData());
    }

    public SettingPreAction getPreAction() {
        return WebUrlItemProcessor.parsePreAction(getData());
    }

    /**
     * The URL is decoded with WebUrlItemProcessor.parseUrl on each call, and no value is cached.
     */
    public String getUrl() {
        return WebUrlItemProcessor.parseUrl(getData());
    }

    public StringType getStringType() {
        return WebUrlItemProcessor.parseStringType(getData());
    }

}
