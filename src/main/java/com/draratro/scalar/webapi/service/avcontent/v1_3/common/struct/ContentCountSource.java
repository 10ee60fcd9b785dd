/*
 * Describes what content to count: a uri, an optional array of types, a target and a view.
 * Converter maps the four fields to and from the same JSON keys, returning null for null input.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_3.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class ContentCountSource {
    public String target;

    public String uri;

    public String[] type;

    public String view;

    public static class Converter implements JsonConverter<ContentCountSource> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public ContentCountSource fromJson(JSONObject json) {
            if (json == null) return null;
            ContentCountSource struct = new ContentCountSource();
            // uri is the only key here read without a default.
            struct.uri = JsonUtil.getString(json, "uri");
            // type is a string array whose default is null, while target and view below default to
            // an empty string.
            struct.type = JsonUtil.optStringArray(json, "type", null);
            struct.target = JsonUtil.optString(json, "target", "");
            struct.view = JsonUtil.optString(json, "view", "");
            return struct;
        }

        @Override
        public JSONObject toJson(ContentCountSource struct) {
            if (struct == null) return null;
            JSONObject json = new JSONObject();
            JsonUtil.putString(json, "uri", struct.uri);
            JsonUtil.putOptStringArray(json, "type", struct.type);
            JsonUtil.putOptString(json, "target", struct.target);
            JsonUtil.putOptString(json, "view", struct.view);
            return json;
        }
    }
}
