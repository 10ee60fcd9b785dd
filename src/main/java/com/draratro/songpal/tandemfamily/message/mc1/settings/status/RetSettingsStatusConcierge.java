/*
 * Holds a settings-status payload for a concierge item and reads availability, pre-action, name
 * and string type from it through ConciergeItemProcessor on each getter call. It has no value or
 * post-action accessor. The nested Factory is the only way to obtain instances: create admits
 * bytes only after the base check and the pre-action item check both pass, and build encodes
 * fields and returns them through create.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.status;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.ConciergeItemProcessor;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class RetSettingsStatusConcierge extends RetSettingsStatus {
    private static final String TAG = "RetSettingsStatusConcierge";

    /**
     * Private, so callers reach it only through Factory.create, after accepts has passed.
     */
    private RetSettingsStatusConcierge(byte[] data) {
        super(data);
    }

    public Availability getAvailability() {
        return ConciergeItemProcessor.getAvailability(getData());
    }

    public SettingPreAction getPreAction() {
        return ConciergeItemProcessor.getPreAction(getData());
    }

    public String getName() {
        return ConciergeItemProcessor.getName(getData());
    }

    public StringType getStringType() {
        return ConciergeItemProcessor.getStringType(getData());
    }

    public static class Factory extends RetSettingsStatus.Factory {
        @Override
        public boolean accepts(final byte[] data) {
            // Base validation comes first; the processor check runs only when it succeeds, and
            // only a base failure is logged.
            if (!super.accepts(data)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }

            return (ConciergeItemProcessor.isValidWithPreAction(data));
        }

        @Override
        public RetSettingsStatusConcierge create(final byte[] data)
                throws TandemException {
            if (!accepts(data)) {
                throw new TandemException("invalid payload !", data);
            }

            return new RetSettingsStatusConcierge(data);
        }

        /**
         * Takes no post-action; ConciergeItemProcessor.writeItem appends the five fields after the
         * base stream's contents.
         */
        public RetSettingsStatusConcierge build(
                final int identifierIndex,
                final StringType stringType,
                final String name,
                final Availability availability,
                final SettingPreAction preAction
        ) {
            final ByteArrayOutputStream stream = super.createStream();
            ConciergeItemProcessor.writeItem(stream, identifierIndex, stringType, name, availability, preAction);

            try {
                // Reparsing via create applies accepts to the built bytes; a rejection is rethrown
                // as IllegalArgumentException, so callers need not handle TandemException.
                return create(stream.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
