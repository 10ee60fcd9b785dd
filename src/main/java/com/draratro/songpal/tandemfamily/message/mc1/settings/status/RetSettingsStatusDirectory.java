/*
 * Represents a settings-status payload for a directory item, decoding availability, identifier,
 * pre-action, name and string type through DirectoryItemProcessor each time a getter runs.
 * Construction is confined to the nested Factory. Its accepts chains the base check with the
 * pre-action item check, create throws TandemException for rejected bytes, and build writes the
 * fields after the base stream's contents and validates them again by calling create.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.status;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.DirectoryItemProcessor;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class RetSettingsStatusDirectory extends RetSettingsStatus {
    private static final String TAG = "RetSettingsStatusDirectory";

    /**
     * Private, so every instance holds bytes that Factory.create has already checked.
     */
    private RetSettingsStatusDirectory(byte[] data) {
        super(data);
    }

    public Availability getAvailability() {
        return DirectoryItemProcessor.getAvailability(getData());
    }

    /**
     * Returns what getIdentifier decodes, whereas build takes the value under the name
     * identifierIndex.
     */
    public int getValue() {
        return DirectoryItemProcessor.getIdentifier(getData());
    }

    public SettingPreAction getPreAction() {
        return DirectoryItemProcessor.getPreAction(getData());
    }

    public String getName() {
        return DirectoryItemProcessor.getName(getData());
    }

    public StringType getStringType() {
        return DirectoryItemProcessor.getStringType(getData());
    }

    public static class Factory extends RetSettingsStatus.Factory {
        @Override
        public boolean accepts(final byte[] data) {
            // The item parse is skipped unless the base check passes; a failing item check returns
            // false without logging.
            if (!super.accepts(data)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }

            return (DirectoryItemProcessor.isValidWithPreAction(data));
        }

        @Override
        public RetSettingsStatusDirectory create(final byte[] data)
                throws TandemException {
            if (!accepts(data)) {
                throw new TandemException("invalid payload !", data);
            }

            return new RetSettingsStatusDirectory(data);
        }

        /**
         * Encodes the fields and reparses them, so arguments that produce bytes accepts rejects
         * end in an unchecked IllegalArgumentException.
         */
        public RetSettingsStatusDirectory build(
                final int identifierIndex,
                final StringType stringType,
                final String name,
                final Availability availability,
                final SettingPreAction preAction
        ) {
            final ByteArrayOutputStream stream = super.createStream();
            DirectoryItemProcessor.writeItem(stream, identifierIndex, stringType, name, availability, preAction);

            try {
                // create repeats accepts on the freshly encoded bytes instead of trusting the
                // writer.
                return create(stream.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
