package com.draratro.scalar.webapi.service.illumination.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class IlluminationTarget {
    public String target;

    public static class Converter implements JsonConverter<IlluminationTarget> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public IlluminationTarget fromJson(JSONObject obj) {
            if (obj == null) {
                return null;
            }
            IlluminationTarget illuminationTarget = new IlluminationTarget();
            // This field is read with optString and a "" argument and written with putOptString, unlike the getString and putString
            // pair most structs here use; change both together.
            illuminationTarget.target = JsonUtil.optString(obj, "target", "");
            return illuminationTarget;
        }

        @Override
        public JSONObject toJson(IlluminationTarget illuminationTarget) {
            if (illuminationTarget == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.putOptString(obj, "target", illuminationTarget.target);
            return obj;
        }
    }
}
