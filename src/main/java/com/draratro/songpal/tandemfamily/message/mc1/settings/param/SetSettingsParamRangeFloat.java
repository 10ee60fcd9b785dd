/*
 * Builds and validates set-param payloads that set a float value on a range setting, with
 * RangeFloatItemProcessor writing the index and value after the shared header. Every instance
 * comes from Factory.create, after accepts has passed.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.param;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.RangeFloatItemProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class SetSettingsParamRangeFloat extends SetSettingsParam {
    private static final String TAG = SetSettingsParamRangeFloat.class.getSimpleName();

    private SetSettingsParamRangeFloat(byte[] payload) {
        super(payload);
    }

    public static class Factory extends SetSettingsParam.Factory {

        /**
         * Header and function-type checks first, then RangeFloatItemProcessor.isLengthEight
         * decides whether the payload has the expected shape.
         */
        @Override
        public boolean accepts(byte[] payload) {
            if (!super.accepts(payload)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }
            return RangeFloatItemProcessor.isLengthEight(payload);
        }

        /**
         * Throws TandemException for rejected bytes rather than returning null.
         */
        @Override
        public SetSettingsParamRangeFloat create(byte[] payload) throws TandemException {
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new SetSettingsParamRangeFloat(payload);
        }

        /**
         * RangeFloatItemProcessor.writeFloatValue encodes the float; create re-checks the bytes,
         * so an encoding that breaks the length check surfaces as IllegalArgumentException.
         */
        public SetSettingsParamRangeFloat buildPayload(int index, float value) {
            ByteArrayOutputStream o = super.createHeaderStream();
            RangeFloatItemProcessor.writeFloatValue(o, index, value);
            try {
                return create(o.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }

    }
}
