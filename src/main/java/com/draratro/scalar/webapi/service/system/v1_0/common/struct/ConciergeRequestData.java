/*
 * Maps the single string field data between a JSONObject and a plain holder through a stateless
 * Converter, whose shared INSTANCE needs no setup. fromJson() and toJson() each return null for
 * null input, so a missing object maps to null in either direction.
 */
package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class ConciergeRequestData {
    public String data;

    public static class Converter implements JsonConverter<ConciergeRequestData> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public ConciergeRequestData fromJson(JSONObject src) {
            if (src == null) {
                return null;
            }
            ConciergeRequestData obj = new ConciergeRequestData();
            // Read with null as the third argument, where the other fields read through optString in these
            // structs pass a string.
            obj.data = JsonUtil.optString(src, "data", null);
            return obj;
        }

        @Override
        public JSONObject toJson(ConciergeRequestData src) {
            if (src == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            // putOptString is the writer paired with the optString read in fromJson(); change the
            // two together.
            JsonUtil.putOptString(obj, "data", src.data);
            return obj;
        }
    }
}
