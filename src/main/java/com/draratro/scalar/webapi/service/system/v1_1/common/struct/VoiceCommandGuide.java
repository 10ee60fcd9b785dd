/*
 * Array of sample strings delivered through GetVoiceCommandGuideCallback, read with getStringArray
 * and written with putStringArray by the nested Converter.
 */
package com.draratro.scalar.webapi.service.system.v1_1.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class VoiceCommandGuide {
    public String[] samples;

    public static class Converter implements JsonConverter<VoiceCommandGuide> {
        public static final Converter instance = new Converter();

        @Override
        public VoiceCommandGuide fromJson(JSONObject object) {
            if (object == null) {
                return null;
            }
            VoiceCommandGuide result = new VoiceCommandGuide();
            // samples goes through getStringArray rather than an opt helper with a default, unlike
            // the optional members of the other structures.
            result.samples = JsonUtil.getStringArray(object, "samples");
            return result;
        }

        @Override
        public JSONObject toJson(VoiceCommandGuide input) {
            // Null input returns null rather than an object with no samples key.
            if (input == null) {
                return null;
            }
            JSONObject object = new JSONObject();
            JsonUtil.putStringArray(object, "samples", input.samples);
            return object;
        }
    }
}
