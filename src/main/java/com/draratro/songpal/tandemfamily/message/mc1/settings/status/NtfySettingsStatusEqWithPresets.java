/*
 * Wraps a settings-status notification for an equalizer directory item of function type
 * DEVICE_SETTING_EQ_WITH_PRESETS, and exposes its availability, display units, pre-action, label
 * text and string type. EqualizerDirectoryItemProcessor does all the parsing and encoding. The
 * getters decode the bytes from getData on every call. The Factory passes the class's fixed
 * functionType both to isValidDirectoryItem and to writeItem. A payload built here therefore
 * carries the same function type the validator later requires. The rest of the flow matches the
 * other status wrappers: check the bytes, then wrap them, with the constructor kept private.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.status;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.EqualizerDirectoryItemProcessor;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.EqDisplayUnit;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;
import java.util.List;

public final class NtfySettingsStatusEqWithPresets extends NtfySettingsStatus {
    private static final String logTag = NtfySettingsStatusEqWithPresets.class.getSimpleName();
    /**
     * Used in both validation and encoding; changing it changes which payloads this class accepts
     * and what it writes.
     */
    private static final FunctionType functionType = FunctionType.DEVICE_SETTING_EQ_WITH_PRESETS;
    /**
     * Private, so instances exist only after Factory.accepts succeeds.
     */
    private NtfySettingsStatusEqWithPresets(byte[] payload) {
        super(payload);
    }

    public Availability getAvailability() {
        return EqualizerDirectoryItemProcessor.getAvailability(getData());
    }
    /**
     * The display units are decoded from the payload on each call.
     */
    public List<EqDisplayUnit> getDisplayUnits() {
        return EqualizerDirectoryItemProcessor.getDisplayUnits(getData());
    }

    public SettingPreAction getPreAction() {
        return EqualizerDirectoryItemProcessor.getPreAction(getData());
    }
    /**
     * The text comes from the processor's label field.
     */
    public String getText() {
        return EqualizerDirectoryItemProcessor.getLabel(getData());
    }
    public StringType getStringType() {
        return EqualizerDirectoryItemProcessor.getStringType(getData());
    }

    public static class Factory extends NtfySettingsStatus.Factory {
        @Override
        public boolean accepts(byte[] payload) {
            // The generic status checks run before the equalizer-specific one, and a failure is
            // logged.
            if (!super.accepts(payload)) {
                SpLog.debug(logTag, "!super.isValid()");
                return false;
            }
            // The payload must be a valid equalizer directory item for this class's function type.
            // A payload of the without-presets type is expected to fail here.
            return EqualizerDirectoryItemProcessor.isValidDirectoryItem(functionType, payload);
        }

        @Override
        public NtfySettingsStatusEqWithPresets create(byte[] payload) throws TandemException {
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new NtfySettingsStatusEqWithPresets(payload);
        }

        /**
         * Writes the item, including the fixed function type and the display units, after the
         * header from newStream. It then validates the bytes through create(byte[]).
         */
        public NtfySettingsStatusEqWithPresets create(int rawInt, StringType actualStringType, String text,
                Availability availability, SettingPreAction preAction, List<EqDisplayUnit> displayUnits) {
            final ByteArrayOutputStream out = super.newStream();
            EqualizerDirectoryItemProcessor.writeItem(out, rawInt, functionType, actualStringType,
                    text, availability, preAction, displayUnits);
            try {
                return create(out.toByteArray());
            } catch (TandemException e) {
                // A rejection of bytes this method just wrote is raised as an unchecked
                // IllegalArgumentException.
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
