/*
 * Wraps a settings-status notification whose item is an executable operation handled by
 * ExecutableAccOperationItemProcessor, and exposes its availability, post-action, pre-action,
 * label text and string type. Unlike the directory and enumeration wrappers, it carries a
 * SettingPostAction as well as a pre-action. Every getter decodes the bytes from getData on each
 * call. The Factory validates received bytes with isValidPacket after the base checks. It can also
 * encode field values with writeItem and push the result through the same validation before
 * wrapping it.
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

public final class NtfySettingsStatusExecutableAccOp extends NtfySettingsStatus {
    private static final String logTag = NtfySettingsStatusExecutableAccOp.class.getSimpleName();
    /**
     * Private, so only the Factory creates instances, and only for accepted payloads.
     */
    private NtfySettingsStatusExecutableAccOp(byte[] payload) {
        super(payload);
    }

    public Availability getAvailability() {
        return ExecutableAccOperationItemProcessor.getAvailability(getData());
    }
    /**
     * Decoded from the payload on each call, like every other getter here.
     */
    public SettingPostAction getPostAction() {
        return ExecutableAccOperationItemProcessor.getPostAction(getData());
    }
    public SettingPreAction getPreAction() {
        return ExecutableAccOperationItemProcessor.getPreAction(getData());
    }
    public String getText() {
        return ExecutableAccOperationItemProcessor.getLabel(getData());
    }
    public StringType getStringType() {
        return ExecutableAccOperationItemProcessor.getStringType(getData());
    }

    public static class Factory extends NtfySettingsStatus.Factory {
        @Override
        public boolean accepts(byte[] payload) {
            // The general status checks are done before the operation-specific packet check, and a
            // failure is logged.
            if (!super.accepts(payload)) {
                SpLog.debug(logTag, "!super.isValid()");
                return false;
            }
            // isValidPacket decides acceptance once the base check has passed.
            return ExecutableAccOperationItemProcessor.isValidPacket(payload);
        }

        @Override
        public NtfySettingsStatusExecutableAccOp create(byte[] payload) throws TandemException {
            // A rejected payload is reported as a TandemException that includes the bytes.
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new NtfySettingsStatusExecutableAccOp(payload);
        }

        /**
         * Encodes all fields, including both the pre-action and the post-action, after the header
         * from newStream. It then reparses the bytes via create(byte[]), so the returned object
         * reads its values back from those bytes.
         */
        public NtfySettingsStatusExecutableAccOp create(int rawInt, StringType actualStringType, String text,
                Availability availability, SettingPreAction preAction, SettingPostAction postAction) {
            final ByteArrayOutputStream out = super.newStream();
            ExecutableAccOperationItemProcessor.writeItem(out, rawInt, actualStringType, text, availability,
                    preAction, postAction);
            try {
                return create(out.toByteArray());
            } catch (TandemException e) {
                // Any rejection here comes from this method's own output, so it is rethrown as an
                // unchecked IllegalArgumentException that keeps the cause.
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
