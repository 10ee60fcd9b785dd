/*
 * Wraps an integer-range settings status notification around its payload bytes. Factory.accepts
 * requires both the inherited NtfySettingsStatus check and RangeIntegerItemProcessor.isValidPacket
 * to pass before create calls the private constructor. build writes the fields with
 * RangeIntegerItemProcessor.writeItem into a stream from newStream and then routes the bytes
 * through create. The getters decode each field from getData() with the same processor on every
 * call.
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
 * Settings status notification for an integer range setting item.
 */
public final class NtfySettingsStatusRangeInteger extends NtfySettingsStatus {

    /**
     * With a private constructor, this factory is the only route to an instance, and every
     * instance it returns carries a payload that passed accepts.
     */
    public static class Factory extends NtfySettingsStatus.Factory {

        @Override
        public boolean accepts(byte[] payload) {
            // The early return on a failed base check keeps payloads that the common check
            // rejected away from the integer-range parser.
            if (!super.accepts(payload)) {
                SpLog.debug(logTag, "!super.isValid()");
                return false;
            }
            return RangeIntegerItemProcessor.isValidPacket(payload);
        }

        @Override
        public NtfySettingsStatusRangeInteger create(byte[] payload) throws TandemException {
            // build goes through this same check, so a payload from build and a received payload
            // are judged by identical rules.
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new NtfySettingsStatusRangeInteger(payload);
        }

        /**
         * The integer step, the current value, the safe-list size and the safe-list index follow
         * the common item fields in the written payload. The getters below read only the common
         * fields.
         */
        public NtfySettingsStatusRangeInteger build(
                int itemNumber,
                StringType tagType,
                String label,
                Availability availability,
                SettingPreAction preAction,
                SettingPostAction postAction,
                int step,
                int currentValue,
                int totalSafeListSize,
                int safeListIndex) {
            final ByteArrayOutputStream baos = super.newStream();
            RangeIntegerItemProcessor.writeItem(baos,
                    itemNumber, tagType, label, availability, preAction, postAction,
                    step, currentValue, totalSafeListSize, safeListIndex);
            // create can only fail here if writeItem output is rejected by isValidPacket. That
            // failure is converted to an unchecked IllegalArgumentException.
            try {
                return create(baos.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }

    /**
     * This is static so the static nested Factory can log with it.
     */
    private static final String logTag = "NtfySettingsStatusRangeInteger";

    /**
     * This is private so that every instance comes from Factory.create after validation.
     */
    private NtfySettingsStatusRangeInteger(byte[] payload) {
        super(payload);
    }

    /**
     * Every getter parses getData() again each time it is called.
     */
    public Availability getAvailability() {
        return RangeIntegerItemProcessor.getAvailability(getData());
    }

    public SettingPostAction getPostAction() {
        return RangeIntegerItemProcessor.getPostAction(getData());
    }

    public SettingPreAction getPreAction() {
        return RangeIntegerItemProcessor.getPreAction(getData());
    }

    /**
     * Returns the label decoded by RangeIntegerItemProcessor.getLabel.
     */
    public String getText() {
        return RangeIntegerItemProcessor.getLabel(getData());
    }

    public StringType getStringType() {
        return RangeIntegerItemProcessor.getStringType(getData());
    }

}
