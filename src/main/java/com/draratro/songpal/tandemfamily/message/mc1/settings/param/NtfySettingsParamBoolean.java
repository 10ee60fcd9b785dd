/*
 * A notification that carries one boolean device setting: the shared notification header, followed
 * by fields that BooleanItemProcessor writes, checks and reads. build, create and both getters
 * leave the field layout to that processor, so this class keeps no offsets of its own.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.param;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.BooleanItemProcessor;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingBoolean;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class NtfySettingsParamBoolean extends NtfySettingsParam {

    private static final String logTag = NtfySettingsParamBoolean.class.getSimpleName();

// [{{{ STATIC_FACTORY
    private NtfySettingsParamBoolean(final byte[] bytes) {
        super(bytes);
    }

    public static class Factory extends NtfySettingsParam.Factory {
        @Override
        public boolean accepts(final byte[] bytes)
        {
            // The base factory's header and kind checks run first, so the processor only sees
            // notification payloads of an accepted kind.
            if (!super.accepts(bytes)) {
                SpLog.debug(logTag, "!super.isValid()");
                return false;
            }

            return BooleanItemProcessor.isValid(bytes);
        }

        @Override
        public NtfySettingsParamBoolean create(final byte[] bytes) throws TandemException {
            if (!accepts(bytes))
                throw new TandemException("invalid payload !", bytes);

            return new NtfySettingsParamBoolean(bytes);
        }

        /**
         * Starts from the notification command stream, lets the processor append numProductCode
         * and value, then checks the result through create; a rejection becomes an
         * IllegalArgumentException.
         */
        public NtfySettingsParamBoolean build(final int numProductCode, final SettingBoolean value) {
            final ByteArrayOutputStream baos = super.newStream();
            BooleanItemProcessor.writeSetting(baos, numProductCode, value);
            try {
                return create(baos.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
// }}} STATIC_FACTORY

    public int getValue() {
        // Returns what BooleanItemProcessor.getIdentifier reads from the payload, not the boolean
        // itself, which getSetting returns.
        final byte[] bytes = getData();
        return BooleanItemProcessor.getIdentifier(bytes);
    }

    public SettingBoolean getSetting() {
        final byte[] bytes = getData();
        return BooleanItemProcessor.getSettingBoolean(bytes);
    }
}
