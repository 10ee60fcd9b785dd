/*
 * Holds a count and a capability value and converts them to and from JSON through a stateless
 * Converter. Null input to either method gives null output.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_3.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class ContentCount {
    public Integer capability;

    public Integer count;

    public static class Converter implements JsonConverter<ContentCount> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public ContentCount fromJson(JSONObject json) {
            if (json == null) return null;
            ContentCount struct = new ContentCount();
            // count uses the two-argument read, while capability passes -1. Keep the write calls
            // in toJson paired the same way.
            struct.count = JsonUtil.getInt(json, "count");
            struct.capability = JsonUtil.optInt(json, "capability", -1);
            return struct;
        }

        @Override
        public JSONObject toJson(ContentCount struct) {
            if (struct == null) return null;
            JSONObject json = new JSONObject();
            // count is written with putInteger to match its getInt read; capability uses
            // putOptInt, so a -1 taken from fromJson's default is written back the same way.
            JsonUtil.putInteger(json, "count", struct.count);
            JsonUtil.putOptInt(json, "capability", struct.capability);
            return json;
        }
    }
}
