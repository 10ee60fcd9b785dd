/*
 * Wraps a settings-status notification whose item is an enumeration with integer candidates, and
 * exposes its availability, candidate list, pre-action, text and string type. Every getter hands
 * the bytes from getData to EnumIntegerItemProcessor and decodes them on each call, so no parsed
 * state is stored. The nested Factory is the only way to get an instance. It either validates
 * received bytes, or builds a payload from field values with writeItemWithCandidates and validates
 * that payload in the same way.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.status;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.EnumIntegerItemProcessor;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;
import java.util.List;

public final class NtfySettingsStatusEnumInteger extends NtfySettingsStatus {
    private static final String logTag = NtfySettingsStatusEnumInteger.class.getSimpleName();
    /**
     * Private, so only the Factory can wrap a payload, and it does so only after accepts succeeds.
     */
    private NtfySettingsStatusEnumInteger(byte[] payload) {
        super(payload);
    }

    public Availability getAvailability() {
        return EnumIntegerItemProcessor.getAvailability(getData());
    }
    /**
     * The list is decoded anew from the payload on each call.
     */
    public List<EnumIntegerItemProcessor.Candidate> getCandidates() {
        return EnumIntegerItemProcessor.getCandidates(getData());
    }

    public SettingPreAction getPreAction() {
        return EnumIntegerItemProcessor.getPreAction(getData());
    }
    public String getText() {
        return EnumIntegerItemProcessor.getName(getData());
    }
    public StringType getStringType() {
        return EnumIntegerItemProcessor.getStringType(getData());
    }

    public static class Factory extends NtfySettingsStatus.Factory {
        @Override
        public boolean accepts(byte[] payload) {
            // The common checks in NtfySettingsStatus.Factory must pass before the integer
            // candidate layout is inspected; a failure is logged at debug level.
            if (!super.accepts(payload)) {
                SpLog.debug(logTag, "!super.isValid()");
                return false;
            }
            // The result of isValidWithCandidates decides acceptance when the base check succeeds.
            return EnumIntegerItemProcessor.isValidWithCandidates(payload);
        }

        @Override
        public NtfySettingsStatusEnumInteger create(byte[] payload) throws TandemException {
            // Throws instead of returning null, so callers always get a validated object or an
            // exception.
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new NtfySettingsStatusEnumInteger(payload);
        }

        /**
         * Appends the encoded item and its candidates to the stream from newStream, then routes
         * the bytes through create(byte[]). This keeps built and received messages under one
         * validation rule.
         */
        public NtfySettingsStatusEnumInteger create(int rawInt, StringType actualStringType, String text,
                Availability availability, SettingPreAction preAction,
                List<EnumIntegerItemProcessor.Candidate> candidates) {
            final ByteArrayOutputStream out = super.newStream();
            EnumIntegerItemProcessor.writeItemWithCandidates(out, rawInt, actualStringType, text, availability, preAction,
                    candidates);
            try {
                return create(out.toByteArray());
            } catch (TandemException e) {
                // The checked TandemException becomes an unchecked IllegalArgumentException with
                // the cause kept, because a failure here comes from this method's own encoding.
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
