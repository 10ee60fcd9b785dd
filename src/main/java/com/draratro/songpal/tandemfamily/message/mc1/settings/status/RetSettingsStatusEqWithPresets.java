/*
 * Wraps a settings-status payload for an equalizer directory item of the with-presets kind,
 * reading availability, display units, pre-action, label and string type through
 * EqualizerDirectoryItemProcessor on each call. The same processor also serves
 * RetSettingsStatusEqWithoutPresets. The fixed functionType constant is passed both to validation
 * and to encoding, so this class accepts and produces only payloads tagged with its own function
 * type. The nested Factory validates, creates and builds instances, and build routes encoded bytes
 * back through create.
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

public final class RetSettingsStatusEqWithPresets extends RetSettingsStatus {
    private static final String TAG = "RetSettingsStatusEqWithPresets";

    /**
     * Passed to both isValidDirectoryItem and writeItem, so this one constant keeps validation and
     * encoding aligned; the getters do not use it.
     */
    private static final FunctionType functionType = FunctionType.DEVICE_SETTING_EQ_WITH_PRESETS;

    /**
     * Private, so instances exist only after Factory.create has run accepts with this class's
     * function type.
     */
    private RetSettingsStatusEqWithPresets(byte[] data) {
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
     * The name returned here is the label field the processor decodes.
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
            // The base check runs before the function-type-specific directory check; only the base
            // failure is logged.
            if (!super.accepts(data)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }

            return (EqualizerDirectoryItemProcessor.isValidDirectoryItem(functionType, data));
        }

        @Override
        public RetSettingsStatusEqWithPresets create(final byte[] data)
                throws TandemException {
            if (!accepts(data)) {
                throw new TandemException("invalid payload !", data);
            }

            return new RetSettingsStatusEqWithPresets(data);
        }

        /**
         * functionType is not a parameter; the class constant is written in, so the bytes encode
         * the with-presets type.
         */
        public RetSettingsStatusEqWithPresets build(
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
                // create runs accepts with the same functionType, so encoded bytes are checked as
                // strictly as received ones, and a failure is rethrown unchecked.
                return create(stream.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
