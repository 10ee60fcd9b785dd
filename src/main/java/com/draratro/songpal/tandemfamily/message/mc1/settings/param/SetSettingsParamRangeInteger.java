/*
 * Builds and validates set-param payloads that set an integer value on a range setting, with
 * RangeIntegerItemProcessor writing the index and value after the shared header. The private
 * constructor is called only after Factory.create has accepted the bytes.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.param;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.RangeIntegerItemProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class SetSettingsParamRangeInteger extends SetSettingsParam {
    private static final String TAG = SetSettingsParamRangeInteger.class.getSimpleName();

    private SetSettingsParamRangeInteger(byte[] payload) {
        super(payload);
    }

    public static class Factory extends SetSettingsParam.Factory {

        /**
         * Uses the same length test name as the float range,
         * RangeIntegerItemProcessor.isLengthEight, after the shared header and function-type
         * checks.
         */
        @Override
        public boolean accepts(byte[] payload) {
            if (!super.accepts(payload)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }
            return RangeIntegerItemProcessor.isLengthEight(payload);
        }

        /**
         * Validates with this factory's accepts and throws TandemException, with the payload
         * attached, on failure.
         */
        @Override
        public SetSettingsParamRangeInteger create(byte[] payload) throws TandemException {
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new SetSettingsParamRangeInteger(payload);
        }

        /**
         * Appends index and value through RangeIntegerItemProcessor.writeValue and re-validates
         * through create; a TandemException there is wrapped as IllegalArgumentException.
         */
        public SetSettingsParamRangeInteger buildPayload(int index, int value) {
            ByteArrayOutputStream o = super.createHeaderStream();
            RangeIntegerItemProcessor.writeValue(o, index, value);
            try {
                return create(o.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }

    }
}
