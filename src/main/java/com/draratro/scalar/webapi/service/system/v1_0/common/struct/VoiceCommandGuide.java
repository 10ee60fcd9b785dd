package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class VoiceCommandGuide {
    public String[] samples;

    public static class Converter implements JsonConverter<VoiceCommandGuide> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public VoiceCommandGuide b(JSONObject src) {
            if (src == null) {
                return null;
            }
            VoiceCommandGuide obj = new VoiceCommandGuide();
            // samples is a String array read with r and written with N, the only string-array pair
            // in these structs.
            obj.samples = JsonUtil.r(src, "samples");
            return obj;
        }

        @Override
        public JSONObject a(VoiceCommandGuide src) {
            if (src == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.N(obj, "samples", src.samples);
            return obj;
        }
    }
}
