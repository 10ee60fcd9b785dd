/*
 * Carries one service string between a JSONObject and a holder through a stateless Converter
 * shared as INSTANCE. fromJson() and toJson() each return null for null input. Otherwise each
 * creates a new object holding only the service key.
 */
package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class VoiceCommandGuideReq {
    public String service;

    public static class Converter implements JsonConverter<VoiceCommandGuideReq> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public VoiceCommandGuideReq fromJson(JSONObject src) {
            if (src == null) {
                return null;
            }
            VoiceCommandGuideReq obj = new VoiceCommandGuideReq();
            // service is read with getString and written with putString; no third argument is passed.
            obj.service = JsonUtil.getString(src, "service");
            return obj;
        }

        @Override
        public JSONObject toJson(VoiceCommandGuideReq src) {
            if (src == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            // This key must match the one fromJson() reads so the two methods stay symmetric.
            JsonUtil.putString(obj, "service", src.service);
            return obj;
        }
    }
}
