/*
 * Holds one scheme string and converts it to and from a JSON object through the nested stateless
 * Converter, which callers share via its CONVERTER singleton rather than constructing their own.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_1.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class ContentScheme {
    public String scheme;

    public static class Converter implements JsonConverter<ContentScheme> {
        public static final Converter CONVERTER = new Converter();

        @Override
        public ContentScheme fromJson(JSONObject jsonObject) {
            // A null JSON object yields a null ContentScheme instead of an empty one, and toJson
            // mirrors this.
            if (jsonObject == null) {
                return null;
            }
            ContentScheme contentScheme = new ContentScheme();
            // The key is read with getString, which takes no default, unlike the opt calls that
            // supply one for optional keys.
            contentScheme.scheme = JsonUtil.getString(jsonObject, "scheme");
            return contentScheme;
        }

        @Override
        public JSONObject toJson(ContentScheme contentScheme) {
            if (contentScheme == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            JsonUtil.putString(json, "scheme", contentScheme.scheme);
            return json;
        }
    }
}
