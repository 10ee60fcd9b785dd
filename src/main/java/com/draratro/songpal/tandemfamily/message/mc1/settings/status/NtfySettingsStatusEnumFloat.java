/*
 * Wraps a settings-status notification whose item is an enumeration with float-valued candidates,
 * and exposes its availability, candidate list, pre-action, text and string type. Both reading and
 * writing go through EnumFloatItemProcessor. The getters decode the bytes from getData on every
 * call. The Factory checks received bytes with isValidWithCandidates, or writes new ones with
 * writeItemWithCandidates and sends them through that same check. The constructor is private, so
 * an instance exists only after validation has succeeded.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.status;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.EnumFloatItemProcessor;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;
import java.util.List;

public final class NtfySettingsStatusEnumFloat extends NtfySettingsStatus {
    private static final String logTag = NtfySettingsStatusEnumFloat.class.getSimpleName();
    private NtfySettingsStatusEnumFloat(byte[] payload) {
        super(payload);
    }

    public Availability getAvailability() {
        return EnumFloatItemProcessor.getAvailability(getData());
    }
    /**
     * The candidates are decoded from the payload each time this is called, not kept in a field.
     */
    public List<EnumFloatItemProcessor.Candidate> getCandidates() {
        return EnumFloatItemProcessor.getCandidates(getData());
    }

    public SettingPreAction getPreAction() {
        return EnumFloatItemProcessor.getPreAction(getData());
    }
    public String getText() {
        return EnumFloatItemProcessor.getName(getData());
    }
    public StringType getStringType() {
        return EnumFloatItemProcessor.getStringType(getData());
    }

    public static class Factory extends NtfySettingsStatus.Factory {
        @Override
        public boolean accepts(byte[] payload) {
            // The base-class check is cheaper and more general, and a failure is logged before the
            // candidate section is looked at.
            if (!super.accepts(payload)) {
                SpLog.debug(logTag, "!super.isValid()");
                return false;
            }
            // The payload is accepted only when the processor finds a well-formed item including
            // its candidate section.
            return EnumFloatItemProcessor.isValidWithCandidates(payload);
        }

        @Override
        public NtfySettingsStatusEnumFloat create(byte[] payload) throws TandemException {
            // Rejected bytes never reach the constructor; the TandemException carries them for
            // diagnosis.
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new NtfySettingsStatusEnumFloat(payload);
        }

        /**
         * Serialises the fields and candidate list after the header from newStream, then reparses
         * the result with create(byte[]). Encoder and validator must agree for this to succeed.
         */
        public NtfySettingsStatusEnumFloat create(int rawInt, StringType actualStringType, String text,
                Availability availability, SettingPreAction preAction,
                List<EnumFloatItemProcessor.Candidate> candidates) {
            final ByteArrayOutputStream out = super.newStream();
            EnumFloatItemProcessor.writeItemWithCandidates(out, rawInt, actualStringType, text, availability, preAction,
                    candidates);
            try {
                return create(out.toByteArray());
            } catch (TandemException e) {
                // A rejection at this point can only come from the bytes this method itself wrote,
                // so it is raised unchecked instead of as a TandemException.
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
