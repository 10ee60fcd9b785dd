/*
 * Builds and validates set-param payloads for an executable accessory operation, whose body holds
 * a single value written by ExecutableAccOperationItemProcessor. The private constructor is used
 * only by Factory.create, after accepts has passed.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.param;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.ExecutableAccOperationItemProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class SetSettingsParamExecutableAccOperation extends SetSettingsParam {
    private static final String TAG = SetSettingsParamExecutableAccOperation.class.getSimpleName();

    private SetSettingsParamExecutableAccOperation(byte[] payload) {
        super(payload);
    }

    public static class Factory extends SetSettingsParam.Factory {
        /**
         * After the shared header checks, ExecutableAccOperationItemProcessor.isFunctionPacket has
         * the final say on these bytes.
         */
        @Override
        public boolean accepts(byte[] payload) {
            if (!super.accepts(payload)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }
            return ExecutableAccOperationItemProcessor.isFunctionPacket(payload);
        }

        /**
         * Validates with this class's accepts and throws TandemException with the payload attached
         * when it fails.
         */
        @Override
        public SetSettingsParamExecutableAccOperation create(byte[] payload) throws TandemException {
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new SetSettingsParamExecutableAccOperation(payload);
        }

        /**
         * Takes only settingIndex, with no separate item index unlike most builders here;
         * ExecutableAccOperationItemProcessor.writeValue writes it after the header, and create
         * re-checks the result.
         */
        public SetSettingsParamExecutableAccOperation buildPayload(int settingIndex) {
            ByteArrayOutputStream o = super.createHeaderStream();
            ExecutableAccOperationItemProcessor.writeValue(o, settingIndex);
            try {
                return create(o.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }

    }
}
