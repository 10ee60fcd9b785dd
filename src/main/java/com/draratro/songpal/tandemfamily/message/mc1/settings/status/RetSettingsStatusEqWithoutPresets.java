/*
 * Wraps a settings-status payload for an equalizer directory item of the without-presets kind,
 * reading availability, display units, pre-action, label and string type via
 * EqualizerDirectoryItemProcessor on every call. It shares that processor with
 * RetSettingsStatusEqWithPresets and differs from it only in the functionType constant given to
 * validation and encoding. The nested Factory is the only way to make an instance: accepts chains
 * the base and type-specific checks, create rejects failing bytes, and build encodes and
 * revalidates through create.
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

public final class RetSettingsStatusEqWithoutPresets extends RetSettingsStatus {
    private static final String TAG = "RetSettingsStatusEqWithoutPresets";

    /**
     * Used by both accepts and build, so a payload tagged with another function type, including
     * the with-presets one, fails isValidDirectoryItem here.
     */
    private static final FunctionType functionType = FunctionType.DEVICE_SETTING_EQ_WITHOUT_PRESETS;

    /**
     * Private, so every instance has passed Factory.accepts under the without-presets function
     * type.
     */
    private RetSettingsStatusEqWithoutPresets(byte[] data) {
        super(data);
    }

    public Availability getAvailability() {
        return EqualizerDirectoryItemProcessor.getAvailability(getData());
    }

    public List<EqDisplayUnit> getDisplayUnits() {
        return EqualizerDirectoryItemProcessor.getDisplayUnits(getData());
    }

    public SettingPreAction getPreAction() {
        return EqualizerDirectoryItemProcessor.getPreAction(getData());
    }

    /**
     * Returns the decoded label field as the name.
     */
    public String getName() {
        return EqualizerDirectoryItemProcessor.getLabel(getData());
    }

    public StringType getStringType() {
        return EqualizerDirectoryItemProcessor.getStringType(getData());
    }

    public static class Factory extends RetSettingsStatus.Factory {
        @Override
        public boolean accepts(final byte[] data) {
            // Directory validation runs only when the base check passes, and only that base
            // failure is logged.
            if (!super.accepts(data)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }

            return (EqualizerDirectoryItemProcessor.isValidDirectoryItem(functionType, data));
        }

        @Override
        public RetSettingsStatusEqWithoutPresets create(final byte[] data)
                throws TandemException {
            if (!accepts(data)) {
                throw new TandemException("invalid payload !", data);
            }

            return new RetSettingsStatusEqWithoutPresets(data);
        }

        /**
         * The class constant is written into the item, so callers cannot choose the function type;
         * display units are encoded with the other fields.
         */
        public RetSettingsStatusEqWithoutPresets build(
                final int identifierIndex,
                final StringType stringType,
                final String name,
                final Availability availability,
                final SettingPreAction preAction,
                final List<EqDisplayUnit> displayUnits
        ) {
            final ByteArrayOutputStream stream = super.createStream();
            EqualizerDirectoryItemProcessor.writeItem(stream, identifierIndex, functionType,
                    stringType, name, availability, preAction, displayUnits);

            try {
                // Reparsing through create checks the bytes against the same function type; a
                // rejection becomes an IllegalArgumentException wrapping the TandemException.
                return create(stream.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
