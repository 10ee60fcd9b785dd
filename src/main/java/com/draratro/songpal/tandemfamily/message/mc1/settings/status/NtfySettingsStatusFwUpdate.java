/*
 * Wraps a settings-status notification whose item is read and written by FwUpdateProcessor, and
 * exposes its availability, post-action, pre-action, label text and string type. Getters hand the
 * bytes from getData to the processor on every call, so the instance only holds the payload. The
 * nested Factory is the sole source of instances. It checks received bytes with the base checks
 * and then isValidPacket. Alternatively, it encodes field values with writeItem and reparses the
 * result through that same check.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.status;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.FwUpdateProcessor;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPostAction;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class NtfySettingsStatusFwUpdate extends NtfySettingsStatus {
    private static final String logTag = NtfySettingsStatusFwUpdate.class.getSimpleName();
    /**
     * Private, so a payload is wrapped only after it passes accepts.
     */
    private NtfySettingsStatusFwUpdate(byte[] payload) {
        super(payload);
    }

    public Availability getAvailability() {
        return FwUpdateProcessor.getAvailability(getData());
    }
    /**
     * Decoded from the payload on each call, with no cached copy.
     */
    public SettingPostAction getPostAction() {
        return FwUpdateProcessor.getPostAction(getData());
    }
    public SettingPreAction getPreAction() {
        return FwUpdateProcessor.getPreAction(getData());
    }
    public String getText() {
        return FwUpdateProcessor.getLabel(getData());
    }
    public StringType getStringType() {
        return FwUpdateProcessor.getStringType(getData());
    }

    public static class Factory extends NtfySettingsStatus.Factory {
        @Override
        public boolean accepts(byte[] payload) {
            // The general status checks must pass before FwUpdateProcessor examines the packet; a
            // failure is logged.
            if (!super.accepts(payload)) {
                SpLog.debug(logTag, "!super.isValid()");
                return false;
            }
            // Decides acceptance once the base check has passed.
            return FwUpdateProcessor.isValidPacket(payload);
        }

        @Override
        public NtfySettingsStatusFwUpdate create(byte[] payload) throws TandemException {
            // Bytes that fail accepts produce a TandemException carrying them, and never an
            // instance.
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new NtfySettingsStatusFwUpdate(payload);
        }

        /**
         * Writes the fields, including both actions, after the header from newStream, then
         * reparses the bytes through create(byte[]).
         */
        public NtfySettingsStatusFwUpdate create(int rawInt, StringType actualStringType, String text,
                Availability availability, SettingPreAction preAction, SettingPostAction postAction) {
            final ByteArrayOutputStream out = super.newStream();
            FwUpdateProcessor.writeItem(out, rawInt, actualStringType, text, availability, preAction, postAction);
            try {
                return create(out.toByteArray());
            } catch (TandemException e) {
                // A failure here comes from this method's own encoding, so it is wrapped as an
                // unchecked IllegalArgumentException.
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
