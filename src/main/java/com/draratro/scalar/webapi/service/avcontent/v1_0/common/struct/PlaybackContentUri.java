/*
 * Wraps the URI of content to play and converts it to and from a JSONObject through a stateless
 * shared Converter.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class PlaybackContentUri {

    /**
     * URI
     */
    public String uri;

    public static class Converter implements JsonConverter<PlaybackContentUri> {
        public static final Converter INSTANCE = new Converter();

        public Converter() {
        }

        @Override
        public PlaybackContentUri fromJson(JSONObject jsonObject) {
            // A null object gives null, not a PlaybackContentUri with an empty uri.
            if(jsonObject == null) {
                return null;
            }

            PlaybackContentUri obj = new PlaybackContentUri();
            // Unlike BrowsingUri, which reads uri with getString, this reader passes an
            // empty-string fallback, so uri is "" rather than null when no value is taken from the
            // object.
            obj.uri = JsonUtil.optString(jsonObject, "uri", "");
            return obj;
        }

        @Override
        public JSONObject toJson(PlaybackContentUri obj) {
            if(obj == null) {
                return null;
            }

            JSONObject jsonObject = new JSONObject();
            // Uri is written with the optional writer, the counterpart of optString in fromJson.
            JsonUtil.putOptString(jsonObject, "uri", obj.uri);
            return jsonObject;
        }
    }
}
