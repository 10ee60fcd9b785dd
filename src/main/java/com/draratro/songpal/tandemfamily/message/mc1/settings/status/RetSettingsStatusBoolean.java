/*
 * Wraps a settings-status payload for an on/off style item and reads its fields by passing the
 * stored bytes to BooleanItemProcessor on every getter call, so nothing is cached and each call
 * parses again. Instances come only from the nested Factory. Its accepts runs the base check and
 * then the item check with post-action, create refuses any bytes accepts rejects, and build
 * encodes the fields onto the base stream and sends the result back through create.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.status;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.BooleanItemProcessor;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPostAction;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class RetSettingsStatusBoolean extends RetSettingsStatus {
    private static final String TAG = "RetSettingsStatusBoolean";

    /**
     * Private, so each instance is made by Factory.create and its bytes have already passed
     * accepts.
     */
    private RetSettingsStatusBoolean(byte[] data) {
        super(data);
    }

    public Availability getAvailability() {
        return BooleanItemProcessor.getAvailability(getData());
    }

    /**
     * Despite the name, this returns the identifier index the processor decodes from the payload.
     */
    public int getValue() {
        return BooleanItemProcessor.getIdentifierIndex(getData());
    }

    public SettingPostAction getPostAction() {
        return BooleanItemProcessor.getPostAction(getData());
    }

    public SettingPreAction getPreAction() {
        return BooleanItemProcessor.getPreAction(getData());
    }

    public String getName() {
        return BooleanItemProcessor.getName(getData());
    }

    public StringType getStringType() {
        return BooleanItemProcessor.getStringType(getData());
    }

    public static class Factory extends RetSettingsStatus.Factory {
        @Override
        public boolean accepts(final byte[] data) {
            // The base check runs first, so the item parse only sees data the parent accepts; only
            // this branch logs, and a failed item check returns false silently.
            if (!super.accepts(data)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }

            return (BooleanItemProcessor.isValidWithPostAction(data));
        }

        @Override
        public RetSettingsStatusBoolean create(final byte[] data)
                throws TandemException {
            if (!accepts(data)) {
                throw new TandemException("invalid payload !", data);
            }

            return new RetSettingsStatusBoolean(data);
        }

        /**
         * Encodes the fields and parses them again, so a combination the item check rejects
         * becomes an unchecked IllegalArgumentException rather than a checked TandemException.
         */
        public RetSettingsStatusBoolean build(
                final int identifierIndex,
                final StringType stringType,
                final String name,
                final Availability availability,
                final SettingPreAction preAction,
                final SettingPostAction postAction
        ) {
            // The item fields are appended after whatever the base factory's stream already holds.
            final ByteArrayOutputStream stream = super.createStream();
            BooleanItemProcessor.writeItem(stream, identifierIndex, stringType, name, availability, preAction, postAction);

            try {
                // Going through create rather than the constructor puts built bytes through the
                // same accepts check as received data.
                return create(stream.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
