/*
 * Builds and validates set-param payloads for the firmware-update setting, whose body is one value
 * written by FwUpdateProcessor. Factory.create is the only path to an instance, so each wrapped
 * payload has passed both checks.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.param;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.FwUpdateProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public final class SetSettingsParamFwUpdate extends SetSettingsParam {
    private static final String TAG = SetSettingsParamFwUpdate.class.getSimpleName();

    private SetSettingsParamFwUpdate(byte[] payload) {
        super(payload);
    }

    public static class Factory extends SetSettingsParam.Factory {
        /**
         * Requires the shared header and function-type checks, then
         * FwUpdateProcessor.isFunctionPacket on the full payload.
         */
        @Override
        public boolean accepts(byte[] payload) {
            if (!super.accepts(payload)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }
            return FwUpdateProcessor.isFunctionPacket(payload);
        }

        /**
         * Rejects through TandemException instead of returning null.
         */
        @Override
        public SetSettingsParamFwUpdate create(byte[] payload) throws TandemException {
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new SetSettingsParamFwUpdate(payload);
        }

        /**
         * Writes a single settingIndex through FwUpdateProcessor.writeValue; a failed re-check in
         * create is rethrown unchecked as a programming error.
         */
        public SetSettingsParamFwUpdate buildPayload(int settingIndex) {
            ByteArrayOutputStream o = super.createHeaderStream();
            FwUpdateProcessor.writeValue(o, settingIndex);
            try {
                return create(o.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }

    }
}
