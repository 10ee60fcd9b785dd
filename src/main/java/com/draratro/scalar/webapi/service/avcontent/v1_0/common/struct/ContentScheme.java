/*
 * Wraps one URI scheme name and converts it to and from a JSONObject through a stateless shared
 * Converter.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class ContentScheme {

    /**
     * Each scheme name included in URI
     */
    public String scheme;

    public static class Converter implements JsonConverter<ContentScheme> {
        public static final Converter INSTANCE = new Converter();

        public Converter() {
        }

        @Override
        public ContentScheme fromJson(JSONObject jsonObject) {
            // A null object gives null, so an array of schemes parsed elsewhere may hold null
            // entries if its source elements were null.
            if(jsonObject == null) {
                return null;
            }

            ContentScheme obj = new ContentScheme();
            // Scheme is read with getString and has no fallback, so it is the field this parser
            // treats as required.
            obj.scheme = JsonUtil.getString(jsonObject, "scheme");
            return obj;
        }

        @Override
        public JSONObject toJson(ContentScheme obj) {
            if(obj == null) {
                return null;
            }

            JSONObject jsonObject = new JSONObject();
            // Scheme is written with the plain writer, matching the way fromJson reads it.
            JsonUtil.putString(jsonObject, "scheme", obj.scheme);
            return jsonObject;
        }
    }
}
