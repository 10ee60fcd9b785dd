package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

/**
 * Pairs a uri with an Integer frequency. Both directions return null for null input.
 */
public class PresetInfo {
    public Integer frequency;
    public String uri;

    public static class Converter implements JsonConverter<PresetInfo> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public PresetInfo b(JSONObject obj) {
            if (obj == null) {
                return null;
            }
            PresetInfo into = new PresetInfo();
            into.uri = JsonUtil.p(obj, "uri");
            // frequency passes -1. uri above uses the two-argument read, matched by L on write.
            into.frequency = JsonUtil.k(obj, "frequency", -1);
            return into;
        }

        @Override
        public JSONObject a(PresetInfo from) {
            if (from == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.L(obj, "uri", from.uri);
            JsonUtil.E(obj, "frequency", from.frequency);
            return obj;
        }
    }
}
