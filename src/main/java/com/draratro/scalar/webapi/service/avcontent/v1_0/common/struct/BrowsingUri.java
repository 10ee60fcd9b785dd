/*
 * Wraps a content URI used for browsing and converts it to and from a JSONObject through a
 * stateless shared Converter.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class BrowsingUri {

    /**
     * Content URI
     */
    public String uri;

    public static class Converter implements JsonConverter<BrowsingUri> {
        public static final Converter INSTANCE = new Converter();

        public Converter() {
        }

        @Override
        public BrowsingUri fromJson(JSONObject jsonObject) {
            if(jsonObject == null) {
                return null;
            }

            BrowsingUri obj = new BrowsingUri();
            // The uri is read with getString and has no fallback, unlike PlaybackContentUri in
            // this package, which passes an empty-string fallback for the same key.
            obj.uri = JsonUtil.getString(jsonObject, "uri");
            return obj;
        }

        @Override
        public JSONObject toJson(BrowsingUri obj) {
            if(obj == null) {
                return null;
            }

            JSONObject jsonObject = new JSONObject();
            // Uri is written with the plain writer, matching the way fromJson reads it.
            JsonUtil.putString(jsonObject, "uri", obj.uri);
            return jsonObject;
        }
    }
}
