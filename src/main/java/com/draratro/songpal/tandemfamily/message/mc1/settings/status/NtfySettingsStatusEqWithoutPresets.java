/*
 * Wraps a settings-status notification for an equalizer directory item of function type
 * DEVICE_SETTING_EQ_WITHOUT_PRESETS, and exposes its availability, display units, pre-action,
 * label text and string type. It shares EqualizerDirectoryItemProcessor with the with-presets
 * wrapper, and the functionType constant is what tells the two apart. That constant is handed to
 * isValidDirectoryItem when received bytes are checked, and to writeItem when new bytes are built.
 * Getters decode the bytes from getData on every call, and the private constructor means only the
 * Factory can wrap a payload, after validation.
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

public final class NtfySettingsStatusEqWithoutPresets extends NtfySettingsStatus {
    private static final String logTag = NtfySettingsStatusEqWithoutPresets.class.getSimpleName();
    /**
     * Shared by accepts and the field-based create. A payload built here thus names the same
     * function type that accepts checks for.
     */
    private static final FunctionType functionType = FunctionType.DEVICE_SETTING_EQ_WITHOUT_PRESETS;
    /**
     * Private, so every instance has passed Factory.accepts.
     */
    private NtfySettingsStatusEqWithoutPresets(byte[] payload) {
        super(payload);
    }

    public Availability getAvailability() {
        return EqualizerDirectoryItemProcessor.getAvailability(getData());
    }
    /**
     * The display-unit list is parsed from the payload each time.
     */
    public List<EqDisplayUnit> getDisplayUnits() {
        return EqualizerDirectoryItemProcessor.getDisplayUnits(getData());
    }

    public SettingPreAction getPreAction() {
        return EqualizerDirectoryItemProcessor.getPreAction(getData());
    }
    /**
     * Returns the processor's label field as the text.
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
            // The base status validation must pass first; its failure is logged and false is
            // returned, without parsing the equalizer part.
            if (!super.accepts(payload)) {
                SpLog.debug(logTag, "!super.isValid()");
                return false;
            }
            // The payload is accepted only as an equalizer directory item of the without-presets
            // function type.
            return EqualizerDirectoryItemProcessor.isValidDirectoryItem(functionType, payload);
        }

        @Override
        public NtfySettingsStatusEqWithoutPresets create(byte[] payload) throws TandemException {
            // Invalid bytes raise a TandemException that carries them, and no instance is made.
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new NtfySettingsStatusEqWithoutPresets(payload);
        }

        /**
         * Appends the item with the fixed function type and the display units to the stream from
         * newStream, then reparses the bytes via create(byte[]). Built and received payloads thus
         * pass the same check.
         */
        public NtfySettingsStatusEqWithoutPresets create(int rawInt, StringType actualStringType, String text,
                Availability availability, SettingPreAction preAction, List<EqDisplayUnit> displayUnits) {
            final ByteArrayOutputStream out = super.newStream();
            EqualizerDirectoryItemProcessor.writeItem(out, rawInt, functionType, actualStringType,
                    text, availability, preAction, displayUnits);
            try {
                return create(out.toByteArray());
            } catch (TandemException e) {
                // The exception becomes unchecked because only this method's own encoding can
                // trigger it.
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
