/*
 * Carries a settings notification that reports a SetResult for an ExecutableAccOperation item.
 * Factory.accepts requires both the base factory's test and
 * ExecutableAccOperationItemProcessor.isSetResultPacket to pass, and create enforces that before
 * constructing. encode writes an item plus a SetResult with writeResult and routes the bytes
 * through create. getResult decodes the result back from the stored data.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.param;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.SetResult;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.ExecutableAccOperationItemProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * Settings parameter ExecutableAccOperation
 */
public final class NtfySettingsParamExecutableAccOperation extends NtfySettingsParam {

    private static final String tag = "NtfySettingsParamExecutableAccOperation";


    private NtfySettingsParamExecutableAccOperation(byte[] payload) {
        super(payload);
    }

    /**
     * The processor decodes the result from getData() on each call; it is never stored in a field,
     * so it reflects whatever bytes the base class holds.
     */
    public SetResult getResult() {
        return ExecutableAccOperationItemProcessor.getSetResult(getData());
    }

    /**
     * Factory to create an instance
     */
    public static class Factory extends NtfySettingsParam.Factory {
        @Override
        public boolean accepts(byte[] payload) {
            if (!super.accepts(payload)) {
                SpLog.debug(tag, "!super.isValid()");
                return false;
            }
            // Unlike the enumeration types, acceptance here depends on isSetResultPacket, so
            // encode succeeds only if writeResult emits bytes that this check approves.
            return ExecutableAccOperationItemProcessor.isSetResultPacket(payload);
        }

        @Override
        public NtfySettingsParamExecutableAccOperation create(byte[] payload) throws TandemException {
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new NtfySettingsParamExecutableAccOperation(payload);
        }

        /**
         * Construct an instance for creating outbound message
         *
         * @return an instance
         */
        public NtfySettingsParamExecutableAccOperation encode(int item, SetResult result) {
            ByteArrayOutputStream baos = super.newStream();
            ExecutableAccOperationItemProcessor.writeResult(baos, item, result);
            try {
                return create(baos.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
