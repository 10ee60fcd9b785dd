/*
 * Converts a preset entry, a uri plus a frequency, to and from a JSONObject, and gives null out
 * for null in on both sides.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class PresetInfo {
    public Integer frequency;
    public String uri;

    public static class Converter implements JsonConverter<PresetInfo> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public PresetInfo fromJson(JSONObject obj) {
            if (obj == null) {
                return null;
            }
            PresetInfo into = new PresetInfo();
            into.uri = JsonUtil.getString(obj, "uri");
            // frequency passes -1. uri above uses the two-argument read, matched by putString on write.
            into.frequency = JsonUtil.optInt(obj, "frequency", -1);
            return into;
        }

        @Override
        public JSONObject toJson(PresetInfo from) {
            if (from == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.putString(obj, "uri", from.uri);
            // frequency goes through putOptInt while uri above uses putString, mirroring the
            // optInt and getString calls in fromJson.
            JsonUtil.putOptInt(obj, "frequency", from.frequency);
            return obj;
        }
    }
}
