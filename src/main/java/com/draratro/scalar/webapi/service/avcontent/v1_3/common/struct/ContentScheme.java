/*
 * Wraps a single scheme string and converts it to and from JSON under the "scheme" key, returning
 * null for null input.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_3.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class ContentScheme {
    public String scheme;

    public static class Converter implements JsonConverter<ContentScheme> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public ContentScheme fromJson(JSONObject json) {
            if (json == null) return null;
            ContentScheme struct = new ContentScheme();
            // The only field is read with getString and no default, and toJson writes it with
            // putString.
            struct.scheme = JsonUtil.getString(json, "scheme");
            return struct;
        }

        @Override
        public JSONObject toJson(ContentScheme struct) {
            if (struct == null) return null;
            JSONObject json = new JSONObject();
            JsonUtil.putString(json, "scheme", struct.scheme);
            return json;
        }
    }
}
