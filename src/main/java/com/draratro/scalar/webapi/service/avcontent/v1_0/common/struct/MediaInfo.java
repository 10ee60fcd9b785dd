/*
 * Converter maps the four string fields to and from JSON keys of the same names. fromJson fills a
 * new MediaInfo from a JSONObject, and toJson builds a new JSONObject from one. A null argument
 * gives null in either direction.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

/**
 * The medium a playing content is on (a disc, a USB memory): the "mediaInfo" object of
 * getPlayingContentInfo and notifyPlayingContentInfo. Absent keys stay null.
 */
public class MediaInfo {

    public String name;

    public String id;

    public String label;

    public String status;

    public static class Converter implements JsonConverter<MediaInfo> {
        /**
         * Holds no state, so this one instance can serve every conversion.
         */
        public static final Converter INSTANCE = new Converter();

        @Override
        public MediaInfo fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            MediaInfo obj = new MediaInfo();
            // Null rather than "" is passed as the fallback, so an absent key can be told apart
            // from one sent as an empty string.
            obj.name = JsonUtil.optString(jsonObject, "name", null);
            obj.id = JsonUtil.optString(jsonObject, "id", null);
            obj.label = JsonUtil.optString(jsonObject, "label", null);
            obj.status = JsonUtil.optString(jsonObject, "status", null);
            return obj;
        }

        @Override
        public JSONObject toJson(MediaInfo obj) {
            if (obj == null) {
                return null;
            }
            JSONObject jsonObject = new JSONObject();
            // Fields are handed over as they stand, so a field that was never set reaches
            // putOptString as null.
            JsonUtil.putOptString(jsonObject, "name", obj.name);
            JsonUtil.putOptString(jsonObject, "id", obj.id);
            JsonUtil.putOptString(jsonObject, "label", obj.label);
            JsonUtil.putOptString(jsonObject, "status", obj.status);
            return jsonObject;
        }
    }
}
