/*
 * Wraps a settings-status payload for an executable accessory-operation item, reading
 * availability, post-action, pre-action, label and string type through
 * ExecutableAccOperationItemProcessor each time a getter runs. The nested Factory is the only way
 * to get an instance. Its accepts runs the base check and then isValidPacket, create throws
 * TandemException on rejected bytes, and build writes the fields after the base stream's contents
 * and passes the bytes to create so they meet the same validation as received data.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.status;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.ExecutableAccOperationItemProcessor;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPostAction;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class RetSettingsStatusExecutableAccOp extends RetSettingsStatus {
    private static final String TAG = "RetSettingsStatusExecutableAccOp";

    /**
     * Private, so instances hold only bytes that Factory.create accepted.
     */
    private RetSettingsStatusExecutableAccOp(byte[] data) {
        super(data);
    }

    public Availability getAvailability() {
        return ExecutableAccOperationItemProcessor.getAvailability(getData());
    }

    public SettingPostAction getPostAction() {
        return ExecutableAccOperationItemProcessor.getPostAction(getData());
    }

    public SettingPreAction getPreAction() {
        return ExecutableAccOperationItemProcessor.getPreAction(getData());
    }

    /**
     * The name comes from the label field the processor decodes.
     */
    public String getName() {
        return ExecutableAccOperationItemProcessor.getLabel(getData());
    }

    public StringType getStringType() {
        return ExecutableAccOperationItemProcessor.getStringType(getData());
    }

    public static class Factory extends RetSettingsStatus.Factory {
        @Override
        public boolean accepts(final byte[] data) {
            // isValidPacket runs only on data the base check accepts; an item-level failure
            // returns false without logging.
            if (!super.accepts(data)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }

            return (ExecutableAccOperationItemProcessor.isValidPacket(data));
        }

        @Override
        public RetSettingsStatusExecutableAccOp create(final byte[] data)
                throws TandemException {
            if (!accepts(data)) {
                throw new TandemException("invalid payload !", data);
            }

            return new RetSettingsStatusExecutableAccOp(data);
        }

        /**
         * Carries both a pre-action and a post-action, and writeItem encodes them with the other
         * fields.
         */
        public RetSettingsStatusExecutableAccOp build(
                final int identifierIndex,
                final StringType stringType,
                final String name,
                final Availability availability,
                final SettingPreAction preAction,
                final SettingPostAction postAction
        ) {
            final ByteArrayOutputStream stream = super.createStream();
            ExecutableAccOperationItemProcessor.writeItem(stream, identifierIndex, stringType,
                    name, availability, preAction, postAction);

            try {
                // create applies accepts to the built bytes; a TandemException here means the
                // arguments do not encode a packet that passes isValidPacket, and it is rethrown
                // as IllegalArgumentException.
                return create(stream.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
