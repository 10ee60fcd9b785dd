/*
 * Wraps a float-range settings status notification around its payload bytes. Factory.accepts
 * combines the inherited NtfySettingsStatus check with RangeFloatItemProcessor.isValidPacket, and
 * create builds an instance only when both pass. build serialises the item fields with
 * RangeFloatItemProcessor.writeItem into a stream from newStream and parses the result back
 * through create. The getters decode fields from getData() through the same processor each time
 * they are called.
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
 * Settings status notification for a float range setting item.
 */
public final class NtfySettingsStatusRangeFloat extends NtfySettingsStatus {

    /**
     * The constructor is private, so this factory is the only source of instances, and each one
     * holds a payload that accepts approved.
     */
    public static class Factory extends NtfySettingsStatus.Factory {

        @Override
        public boolean accepts(byte[] payload) {
            // The base check runs first and returns early on failure, so isValidPacket only ever
            // sees payloads that the common check accepted.
            if (!super.accepts(payload)) {
                SpLog.debug(logTag, "!super.isValid()");
                return false;
            }
            return RangeFloatItemProcessor.isValidPacket(payload);
        }

        @Override
        public NtfySettingsStatusRangeFloat create(byte[] payload) throws TandemException {
            // The check is repeated even for bytes produced by build, so a build that writes an
            // invalid item fails here instead of producing a malformed object.
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new NtfySettingsStatusRangeFloat(payload);
        }

        /**
         * The float step and current value, along with the safe-list size and index, are written
         * after the common item fields. Only the common fields have getters in this class.
         */
        public NtfySettingsStatusRangeFloat build(
                int itemNumber,
                StringType tagType,
                String label,
                Availability availability,
                SettingPreAction preAction,
                SettingPostAction postAction,
                float step,
                float currentValue,
                int totalSafeListSize,
                int safeListIndex) {
            final ByteArrayOutputStream baos = super.newStream();
            RangeFloatItemProcessor.writeItem(baos,
                    itemNumber, tagType, label, availability, preAction, postAction,
                    step, currentValue, totalSafeListSize, safeListIndex);
            // A TandemException at this point means writeItem and isValidPacket disagree about the
            // format. It is rethrown as IllegalArgumentException so build needs no throws clause.
            try {
                return create(baos.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }

    /**
     * This is static so the static nested Factory can reference it.
     */
    private static final String logTag = "NtfySettingsStatusRangeFloat";

    /**
     * Only Factory.create calls this, after accepts has succeeded.
     */
    private NtfySettingsStatusRangeFloat(byte[] payload) {
        super(payload);
    }

    /**
     * Each getter decodes its field from getData() on every call instead of storing it.
     */
    public Availability getAvailability() {
        return RangeFloatItemProcessor.getAvailability(getData());
    }

    public SettingPostAction getPostAction() {
        return RangeFloatItemProcessor.getPostAction(getData());
    }

    public SettingPreAction getPreAction() {
        return RangeFloatItemProcessor.getPreAction(getData());
    }

    /**
     * Returns the label decoded by RangeFloatItemProcessor.getLabel.
     */
    public String getText() {
        return RangeFloatItemProcessor.getLabel(getData());
    }

    public StringType getStringType() {
        return RangeFloatItemProcessor.getStringType(getData());
    }

}
