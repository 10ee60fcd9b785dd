/*
 * Wraps a settings notification that reports a SetResult for an FwUpdate item. Inbound payloads
 * pass Factory.create only after accepts applies the base factory's test and then
 * FwUpdateProcessor.isSetResultPacket. Outbound payloads are written by
 * FwUpdateProcessor.writeResult into the base stream and validated by the same create call.
 * getResult reads the result back out of the stored data.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.param;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.SetResult;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.FwUpdateProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * Settings parameter FwUpdate
 */
public final class NtfySettingsParamFwUpdate extends NtfySettingsParam {

    private static final String tag = "NtfySettingsParamFwUpdate";


    private NtfySettingsParamFwUpdate(byte[] payload) {
        super(payload);
    }

    /**
     * FwUpdateProcessor.getSetResult parses the result from getData() on every call; this class
     * caches nothing.
     */
    public SetResult getResult() {
        return FwUpdateProcessor.getSetResult(getData());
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
            return FwUpdateProcessor.isSetResultPacket(payload);
        }

        @Override
        public NtfySettingsParamFwUpdate create(byte[] payload) throws TandemException {
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new NtfySettingsParamFwUpdate(payload);
        }

        /**
         * Construct an instance for creating outbound message
         *
         * @return an instance
         */
        public NtfySettingsParamFwUpdate encode(int item, SetResult result) {
            ByteArrayOutputStream baos = super.newStream();
            // Item and result go to the processor unchecked here; create decides afterwards
            // whether they form an acceptable packet.
            FwUpdateProcessor.writeResult(baos, item, result);
            try {
                return create(baos.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
