/*
 * Converts one supported-function entry, holding a single function string, to and from a
 * JSONObject. SupportedPlaybackFunction runs each element of its "functions" array through this
 * converter.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class SupportedFunctionInfo {
    public String function;

    public static class Converter implements JsonConverter<SupportedFunctionInfo> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public SupportedFunctionInfo fromJson(JSONObject obj) {
            if (obj == null) {
                return null;
            }
            SupportedFunctionInfo into = new SupportedFunctionInfo();
            // Read with the two-argument getString and written with putString. Keep these paired.
            into.function = JsonUtil.getString(obj, "function");
            return into;
        }

        @Override
        public JSONObject toJson(SupportedFunctionInfo from) {
            // Returns null, not an empty JSONObject, for a null entry.
            if (from == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.putString(obj, "function", from.function);
            return obj;
        }
    }
}
