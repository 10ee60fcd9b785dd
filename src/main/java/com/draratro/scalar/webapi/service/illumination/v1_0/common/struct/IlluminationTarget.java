package com.draratro.scalar.webapi.service.illumination.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class IlluminationTarget {
    public String target;

    public static class Converter implements JsonConverter<IlluminationTarget> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public IlluminationTarget b(JSONObject obj) {
            if (obj == null) {
                return null;
            }
            IlluminationTarget illuminationTarget = new IlluminationTarget();
            // This field is read with q and a "" argument and written with F, unlike the p and L
            // pair most structs here use; change both together.
            illuminationTarget.target = JsonUtil.q(obj, "target", "");
            return illuminationTarget;
        }

        @Override
        public JSONObject a(IlluminationTarget illuminationTarget) {
            if (illuminationTarget == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.F(obj, "target", illuminationTarget.target);
            return obj;
        }
    }
}
