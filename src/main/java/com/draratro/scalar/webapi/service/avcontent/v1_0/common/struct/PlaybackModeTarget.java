/*
 * Converts a playback-mode target, a target name plus a uri, to and from a JSONObject, and returns
 * null for null input in both directions.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class PlaybackModeTarget {
    public String target;
    public String uri;

    public static class Converter implements JsonConverter<PlaybackModeTarget> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public PlaybackModeTarget fromJson(JSONObject obj) {
            if (obj == null) {
                return null;
            }
            PlaybackModeTarget into = new PlaybackModeTarget();
            // target passes "" to optString while uri below passes null, so the two fields differ
            // in their third argument even though both are written with putOptString.
            into.target = JsonUtil.optString(obj, "target", "");
            into.uri = JsonUtil.optString(obj, "uri", null);
            return into;
        }

        @Override
        public JSONObject toJson(PlaybackModeTarget from) {
            if (from == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.putOptString(obj, "target", from.target);
            JsonUtil.putOptString(obj, "uri", from.uri);
            return obj;
        }
    }
}
