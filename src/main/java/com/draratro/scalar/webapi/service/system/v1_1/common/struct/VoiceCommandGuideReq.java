/*
 * Request structure naming one service, converted to and from JSON by the nested Converter, which
 * maps null to null in both directions.
 */
package com.draratro.scalar.webapi.service.system.v1_1.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class VoiceCommandGuideReq {
    public String service;

    public static class Converter implements JsonConverter<VoiceCommandGuideReq> {
        public static final Converter instance = new Converter();

        @Override
        public VoiceCommandGuideReq fromJson(JSONObject object) {
            if (object == null) {
                return null;
            }
            VoiceCommandGuideReq result = new VoiceCommandGuideReq();
            // service is read with getString and written with putString, with no fallback default,
            // unlike the optString reads elsewhere.
            result.service = JsonUtil.getString(object, "service");
            return result;
        }

        @Override
        public JSONObject toJson(VoiceCommandGuideReq input) {
            if (input == null) {
                return null;
            }
            JSONObject object = new JSONObject();
            JsonUtil.putString(object, "service", input.service);
            return object;
        }
    }
}
