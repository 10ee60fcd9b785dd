/*
 * A notification that carries one concierge device setting; after the notification header,
 * ConciergeItemProcessor writes, checks and reads the payload. Unlike the boolean notification, it
 * has no getters, only checking and building.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.param;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.ConciergeItemProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class NtfySettingsParamConcierge extends NtfySettingsParam {

    private static final String logTag = NtfySettingsParamConcierge.class.getSimpleName();

// [{{{ STATIC_FACTORY
    private NtfySettingsParamConcierge(final byte[] bytes) {
        super(bytes);
    }

    public static class Factory extends NtfySettingsParam.Factory {
        @Override
        public boolean accepts(final byte[] bytes)
        {
            // The base factory's checks come first, and then the processor checks the
            // concierge-specific fields.
            if (!super.accepts(bytes)) {
                SpLog.debug(logTag, "!super.isValid()");

                return false;
            }

            return ConciergeItemProcessor.isValid(bytes);
        }

        @Override
        public NtfySettingsParamConcierge create(final byte[] bytes) throws TandemException {
            if (!accepts(bytes))
                throw new TandemException("invalid payload !", bytes);

            return new NtfySettingsParamConcierge(bytes);
        }

        /**
         * The processor appends numProductCode and the int value after the command header. create
         * then checks the bytes again, and a rejection is rethrown as an IllegalArgumentException.
         */
        public NtfySettingsParamConcierge build(final int numProductCode, final int value) {
            final ByteArrayOutputStream baos = super.newStream();
            ConciergeItemProcessor.writeSetting(baos, numProductCode, value);
            try {
                return create(baos.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
// }}} STATIC_FACTORY
}
