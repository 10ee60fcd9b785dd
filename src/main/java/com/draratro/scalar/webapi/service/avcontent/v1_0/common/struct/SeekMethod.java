package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

/**
 * Pairs a seek direction with a tuning string. Both directions return null for null input.
 */
public class SeekMethod {
    public String direction;
    public String tuning;

    public static class Converter implements JsonConverter<SeekMethod> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public SeekMethod b(JSONObject obj) {
            if (obj == null) {
                return null;
            }
            SeekMethod into = new SeekMethod();
            into.direction = JsonUtil.p(obj, "direction");
            // tuning passes "manual", and direction uses the two-argument read matched by L.
            into.tuning = JsonUtil.q(obj, "tuning", "manual");
            return into;
        }

        @Override
        public JSONObject a(SeekMethod from) {
            if (from == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.L(obj, "direction", from.direction);
            JsonUtil.F(obj, "tuning", from.tuning);
            return obj;
        }
    }
}
