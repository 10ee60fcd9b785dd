/*
 * Wraps a settings-status reply for an executable app operation item and reads its fields on
 * demand through ExecutableAppOperationItemProcessor. Instances come only from the nested Factory.
 * Its create(byte[]) runs accepts, which applies the base RetSettingsStatus check and then the
 * processor's packet check, before reaching the private constructor. The builder overload writes
 * the item fields into a stream from createStream and sends the bytes back through that same
 * validating create. Getters keep no parsed state: each call parses the base class's data again.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.status;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.ExecutableAppOperationItemProcessor;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPostAction;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * Settings status reply for an executable app operation item.
 */
public final class RetSettingsStatusExecutableAppOp extends RetSettingsStatus {

    /**
     * Log tag from the simple class name, used when the base check rejects a payload.
     */
    private static final String TAG = RetSettingsStatusExecutableAppOp.class.getSimpleName();

    /**
     * Private, so every instance comes from Factory.create, which has already run accepts on these
     * bytes.
     */
    private RetSettingsStatusExecutableAppOp(final byte[] payload) {
        super(payload);
    }

    public Availability getAvailability() {
        return ExecutableAppOperationItemProcessor.getAvailability(super.getData());
    }

    public SettingPostAction getPostAction() {
        return ExecutableAppOperationItemProcessor.getPostAction(super.getData());
    }

    public SettingPreAction getPreAction() {
        return ExecutableAppOperationItemProcessor.getPreAction(super.getData());
    }

    public String getLabel() {
        return ExecutableAppOperationItemProcessor.getLabel(super.getData());
    }

    public StringType getStringType() {
        return ExecutableAppOperationItemProcessor.getStringType(super.getData());
    }

    public static class Factory extends RetSettingsStatus.Factory {

        @Override
        public boolean accepts(byte[] payload) {
            // The base check runs first, so the processor's layout check only sees payloads the
            // base accepts. A base rejection is logged at debug level and returns false without
            // calling the processor.
            if (!super.accepts(payload)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }

            return ExecutableAppOperationItemProcessor.isValidPacket(payload);
        }

        @Override
        public RetSettingsStatusExecutableAppOp create(byte[] payload) throws TandemException {
            // Calls this.accepts, so the overriding check with the item-specific validation
            // applies. A rejected payload becomes a TandemException that carries the bytes.
            if (!this.accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }

            return new RetSettingsStatusExecutableAppOp(payload);
        }

        public RetSettingsStatusExecutableAppOp create(int itemNumber, final StringType stringType, final String label, final Availability availability, SettingPreAction preAction, SettingPostAction postAction) {
            final ByteArrayOutputStream payload = createStream();
            ExecutableAppOperationItemProcessor.writeItem(payload, itemNumber, stringType, label, availability, preAction, postAction);
            try {
                return this.create(payload.toByteArray());
            } catch (TandemException e) {
                // A payload this builder wrote itself is expected to pass accepts, so a failure is
                // treated as a coding error. It is rethrown unchecked, which keeps TandemException
                // off this method's signature.
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
