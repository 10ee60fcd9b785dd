/*
 * Models a settings-status reply for an integer range item. Availability, actions, label and
 * string type are decoded from the base class's data by RangeIntegerItemProcessor each time a
 * getter is called. Only the nested Factory creates instances: it checks the base
 * RetSettingsStatus rule, then RangeIntegerItemProcessor.isValidPacket. The builder overload
 * encodes integer bounds, step count and current value, then reuses the same validating path.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.status;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.RangeIntegerItemProcessor;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPostAction;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * Settings status reply for a range-based integer value item.
 */
public final class RetSettingsStatusRangeInteger extends RetSettingsStatus {

    private static final String TAG = RetSettingsStatusRangeInteger.class.getSimpleName();

    /**
     * Kept private so that every instance has passed Factory.accepts.
     */
    private RetSettingsStatusRangeInteger(final byte[] payload) {
        super(payload);
    }

    /**
     * No parsed value is cached; each getter re-decodes, so results always reflect the stored
     * data.
     */
    public Availability getAvailability() {
        return RangeIntegerItemProcessor.getAvailability(super.getData());
    }

    public SettingPostAction getPostAction() {
        return RangeIntegerItemProcessor.getPostAction(super.getData());
    }

    public SettingPreAction getPreAction() {
        return RangeIntegerItemProcessor.getPreAction(super.getData());
    }

    public String getLabel() {
        return RangeIntegerItemProcessor.getLabel(super.getData());
    }

    public StringType getStringType() {
        return RangeIntegerItemProcessor.getStringType(super.getData());
    }

    public static class Factory extends RetSettingsStatus.Factory {

        @Override
        public boolean accepts(byte[] payload) {
            // When the base rule fails, the rejection is logged and the method returns false
            // before RangeIntegerItemProcessor is consulted.
            if (!super.accepts(payload)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }

            return RangeIntegerItemProcessor.isValidPacket(payload);
        }

        @Override
        public RetSettingsStatusRangeInteger create(byte[] payload) throws TandemException {
            // Runs the full overriding check and throws TandemException, including the payload,
            // when either part fails.
            if (!this.accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }

            return new RetSettingsStatusRangeInteger(payload);
        }

        /**
         * All four range values are ints here. They are written after the common item fields in
         * the order minValue, maxValue, stepNumberMinus1, currentValue.
         */
        public RetSettingsStatusRangeInteger create(int itemNumber, StringType type, String label, Availability availability, SettingPreAction preAction, SettingPostAction postAction, int minValue, int maxValue, int stepNumberMinus1, int currentValue) {
            final ByteArrayOutputStream payload = createStream();
            RangeIntegerItemProcessor.writeItem(payload, itemNumber, type, label, availability, preAction, postAction, minValue, maxValue, stepNumberMinus1, currentValue);
            try {
                return this.create(payload.toByteArray());
            } catch (TandemException e) {
                // A payload written by RangeIntegerItemProcessor is expected to be accepted, so a
                // failure is rethrown as IllegalArgumentException wrapping the original
                // TandemException.
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
