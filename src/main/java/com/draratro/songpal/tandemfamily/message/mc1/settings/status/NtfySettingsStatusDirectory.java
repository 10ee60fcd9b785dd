/*
 * Wraps a settings-status notification whose item is a directory entry, and exposes its
 * availability, item index, pre-action, text and string type. Each getter passes the bytes from
 * getData to DirectoryItemProcessor and decodes them on every call, so the instance holds no
 * parsed fields of its own. Instances come only from the nested Factory. The Factory either
 * validates received bytes or writes new bytes from field values, and then validates those the
 * same way before wrapping them.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.status;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.DirectoryItemProcessor;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class NtfySettingsStatusDirectory extends NtfySettingsStatus {
    private static final String logTag = NtfySettingsStatusDirectory.class.getSimpleName();
    /**
     * Private, so every instance is built by Factory.create and has passed accepts first.
     */
    private NtfySettingsStatusDirectory(byte[] payload) {
        super(payload);
    }

    public Availability getAvailability() {
        return DirectoryItemProcessor.getAvailability(getData());
    }
    /**
     * The index is the identifier field that DirectoryItemProcessor reads from the payload.
     */
    public int getItemIndex() {
        return DirectoryItemProcessor.getIdentifier(getData());
    }

    public SettingPreAction getPreAction() {
        return DirectoryItemProcessor.getPreAction(getData());
    }
    public String getText() {
        return DirectoryItemProcessor.getName(getData());
    }
    public StringType getStringType() {
        return DirectoryItemProcessor.getStringType(getData());
    }

    public static class Factory extends NtfySettingsStatus.Factory {
        @Override
        public boolean accepts(byte[] payload) {
            // The generic status checks run first, and the directory layout with its pre-action is
            // examined only if they pass.
            if (!super.accepts(payload)) {
                SpLog.debug(logTag, "!super.isValid()");
                return false;
            }
            return DirectoryItemProcessor.isValidWithPreAction(payload);
        }

        @Override
        public NtfySettingsStatusDirectory create(byte[] payload) throws TandemException {
            // Rejected bytes become a checked TandemException that carries the payload, rather
            // than an instance that would fail later in a getter.
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new NtfySettingsStatusDirectory(payload);
        }

        /**
         * Appends the item fields to the stream that newStream returns, then parses the bytes back
         * through create(byte[]). A built message therefore meets the same check as a received
         * one.
         */
        public NtfySettingsStatusDirectory create(int rawInt, StringType actualStringType, String text,
                Availability availability, SettingPreAction preAction) {
            final ByteArrayOutputStream out = super.newStream();
            DirectoryItemProcessor.writeItem(out, rawInt, actualStringType, text, availability, preAction);
            try {
                return create(out.toByteArray());
            } catch (TandemException e) {
                // A TandemException here means the writer produced bytes the validator rejects. It
                // is rethrown unchecked, so callers of this overload handle no checked exception.
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
