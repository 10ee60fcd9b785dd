/*
 * Wraps a settings notification for a Lighting item and adds no accessors beyond those inherited.
 * Factory.create admits a payload only when the base factory's test and
 * LightingItemProcessor.isLengthEight both hold. Factory.encode writes an item and value with
 * writeValues, then validates the result through create.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.param;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.LightingItemProcessor;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * Settings parameter Lighting
 */
public final class NtfySettingsParamLighting extends NtfySettingsParam {

    private static final String tag = "NtfySettingsParamLighting";


    private NtfySettingsParamLighting(byte[] payload) {
        super(payload);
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
            // Acceptance rests on LightingItemProcessor.isLengthEight. A false result makes create
            // throw TandemException and makes encode throw IllegalArgumentException.
            return LightingItemProcessor.isLengthEight(payload);
        }

        @Override
        public NtfySettingsParamLighting create(byte[] payload) throws TandemException {
            // create calls accepts through dynamic dispatch, and Factory is not final, so a
            // subclass that overrides accepts changes what create admits.
            if (!accepts(payload)) {
                throw new TandemException("invalid payload !", payload);
            }
            return new NtfySettingsParamLighting(payload);
        }

        /**
         * Construct an instance for creating outbound message
         *
         * @return an instance
         */
        public NtfySettingsParamLighting encode(int item, int value) {
            ByteArrayOutputStream baos = super.newStream();
            LightingItemProcessor.writeValues(baos, item, value);
            try {
                return create(baos.toByteArray());
            } catch (TandemException e) {
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }
}
