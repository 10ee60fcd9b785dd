/*
 * Wraps a settings-status notification whose item is an executable operation handled by
 * ExecutableAppOperationItemProcessor, and exposes its availability, post-action, pre-action,
 * label text and string type. It follows the same pattern as the accessory-operation wrapper,
 * differing only in the processor used to read, write and check the bytes. Each getter decodes the
 * bytes from getData on every call. The Factory accepts a payload only when the base checks and
 * isValidPacket both pass. Its field-based create writes bytes with writeItem and then validates
 * them in the same way.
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

public final class NtfySettingsStatusExecutableAppOp extends NtfySettingsStatus {
    private static final String logTag = NtfySettingsStatusExecutableAppOp.class.getSimpleName();
    /**
     * Private, so every instance has passed Factory.accepts.
     */
    private NtfySettingsStatusExecutableAppOp(byte[] payload) {
        super(payload);
    }

    public Availability getAvailability() {
        return ExecutableAppOperationItemProcessor.getAvailability(getData());
    }
    /**
     * The post-action is parsed from the payload each time it is requested.
     */
    public SettingPostAction getPostAction() {
        return ExecutableAppOperationItemProcessor.getPostAction(getData());
    }
    public SettingPreAction getPreAction() {
        return ExecutableAppOperationItemProcessor.getPreAction(getData());
    }
    public String getText() {
        return ExecutableAppOperationItemProcessor.getLabel(getData());
    }
    public StringType getStringType() {
        return ExecutableAppOperationItemProcessor.getStringType(getData());
    }

    public static class Factory extends NtfySettingsStatus.Factory {
        @Override
        public boolean accepts(byte[] payload) {
            // The shared base validation runs first, and its failure is logged before returning
            // false.
            if (!super.accepts(payload)) {
                SpLog.debug(logTag, "!super.isValid()");
                return false;
            }
            // With the base check passed, acceptance depends only on the processor's packet check.
            return ExecutableAppOperationItemProcessor.isValidPacket(payload);
        }

        @Override
        public NtfySettingsStatusExecutableAppOp create(byte[] payload) throws TandemException {
            // Rather than wrapping bad bytes, this throws a TandemException that holds them.
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new NtfySettingsStatusExecutableAppOp(payload);
        }

        /**
         * Appends the encoded item, with both the pre-action and the post-action, to the stream
         * from newStream. It then validates the bytes by calling create(byte[]), the same path
         * used for received payloads.
         */
        public NtfySettingsStatusExecutableAppOp create(int rawInt, StringType actualStringType, String text,
                Availability availability, SettingPreAction preAction, SettingPostAction postAction) {
            final ByteArrayOutputStream out = super.newStream();
            ExecutableAppOperationItemProcessor.writeItem(out, rawInt, actualStringType, text, availability,
                    preAction, postAction);
            try {
                return create(out.toByteArray());
            } catch (TandemException e) {
                // A rejection can only mean the writer and the validator disagree. It surfaces as
                // an unchecked IllegalArgumentException, so this overload declares no checked
                // exception.
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
