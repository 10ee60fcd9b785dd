/*
 * Wraps one string under the JSON key "data" and converts it to and from a JSONObject through a
 * shared Converter. GetConciergeDataCallback receives this type.
 */
package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class ConciergeData {
    public String data;

    public static class Converter implements JsonConverter<ConciergeData> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public ConciergeData fromJson(JSONObject obj) {
            // Null in gives null out, here and in toJson alike, rather than an empty struct.
            if (obj == null) {
                return null;
            }
            ConciergeData conciergeData = new ConciergeData();
            conciergeData.data = JsonUtil.getString(obj, "data");
            return conciergeData;
        }

        @Override
        public JSONObject toJson(ConciergeData conciergeData) {
            if (conciergeData == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.putString(obj, "data", conciergeData.data);
            return obj;
        }
    }
}
