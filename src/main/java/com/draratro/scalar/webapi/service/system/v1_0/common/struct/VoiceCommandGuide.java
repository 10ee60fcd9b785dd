/*
 * Carries sample strings as a String array and converts them to and from a JSONObject through a
 * stateless Converter shared as INSTANCE. Both methods return null for null input. Otherwise each
 * builds a new object holding only the samples key.
 */
package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class VoiceCommandGuide {
    /**
     * Stored as an array rather than a List; its contents come straight from getStringArray.
     */
    public String[] samples;

    public static class Converter implements JsonConverter<VoiceCommandGuide> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public VoiceCommandGuide fromJson(JSONObject src) {
            if (src == null) {
                return null;
            }
            VoiceCommandGuide obj = new VoiceCommandGuide();
            // samples is a String array read with getStringArray and written with putStringArray, the only string-array pair
            // in these structs.
            obj.samples = JsonUtil.getStringArray(src, "samples");
            return obj;
        }

        @Override
        public JSONObject toJson(VoiceCommandGuide src) {
            if (src == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.putStringArray(obj, "samples", src.samples);
            return obj;
        }
    }
}
