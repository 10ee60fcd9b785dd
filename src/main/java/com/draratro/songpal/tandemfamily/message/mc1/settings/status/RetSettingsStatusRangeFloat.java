/*
 * Carries a settings-status reply for a range item with float bounds and exposes its availability,
 * actions, label and string type by delegating each read to RangeFloatItemProcessor. The nested
 * Factory validates before constructing: first the base RetSettingsStatus acceptance, then
 * RangeFloatItemProcessor.isValidPacket. Its builder overload serialises the range description
 * (bounds, step count argument, current value) and reuses the validating create, so hand-built and
 * received payloads are held to the same rule.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.status;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.RangeFloatItemProcessor;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPostAction;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * Settings status reply for a range-based float value item.
 */
public final class RetSettingsStatusRangeFloat extends RetSettingsStatus {

    private static final String TAG = RetSettingsStatusRangeFloat.class.getSimpleName();

    /**
     * Private so that no instance exists for a payload that accepts has not approved.
     */
    private RetSettingsStatusRangeFloat(final byte[] payload) {
        super(payload);
    }

    public Availability getAvailability() {
        return RangeFloatItemProcessor.getAvailability(super.getData());
    }

    public SettingPostAction getPostAction() {
        return RangeFloatItemProcessor.getPostAction(super.getData());
    }

    public SettingPreAction getPreAction() {
        return RangeFloatItemProcessor.getPreAction(super.getData());
    }

    public String getLabel() {
        return RangeFloatItemProcessor.getLabel(super.getData());
    }

    public StringType getStringType() {
        return RangeFloatItemProcessor.getStringType(super.getData());
    }

    public static class Factory extends RetSettingsStatus.Factory {

        @Override
        public boolean accepts(byte[] payload) {
            // Short-circuits on the base check, logging the rejection, so the range-specific
            // validation never runs on payloads the base already refuses.
            if (!super.accepts(payload)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }

            return RangeFloatItemProcessor.isValidPacket(payload);
        }

        @Override
        public RetSettingsStatusRangeFloat create(byte[] payload) throws TandemException {
            // this.accepts resolves to the override above, so the range validation is included. A
            // failing payload is reported as TandemException with the bytes.
            if (!this.accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }

            return new RetSettingsStatusRangeFloat(payload);
        }

        /**
         * minValue and maxValue are floats while stepNumberMinus1 and currentValue are ints. All
         * are handed unchanged, in this order, to RangeFloatItemProcessor.writeItem after the
         * common item fields.
         */
        public RetSettingsStatusRangeFloat create(int itemNumber, StringType type, String label, Availability availability, SettingPreAction preAction, SettingPostAction postAction, float minValue, float maxValue, int stepNumberMinus1, int currentValue) {
            final ByteArrayOutputStream payload = createStream();
            RangeFloatItemProcessor.writeItem(payload, itemNumber, type, label, availability, preAction, postAction, minValue, maxValue, stepNumberMinus1, currentValue);
            try {
                return this.create(payload.toByteArray());
            } catch (TandemException e) {
                // Self-written bytes should satisfy accepts, so any rejection is surfaced as an
                // unchecked programming error instead of a declared TandemException.
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
