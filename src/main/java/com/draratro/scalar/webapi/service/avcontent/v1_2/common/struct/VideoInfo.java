/*
 * Holds one codec string for video and converts it to and from JSON. PlayingContentInfo nests it
 * under "videoInfo".
 */
package com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class VideoInfo {
    public String codec;

    public static class Converter implements JsonConverter<VideoInfo> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public VideoInfo fromJson(JSONObject json) {
            if (json == null) return null;
            VideoInfo struct = new VideoInfo();
            // codec falls back to an empty string, not null, when read.
            struct.codec = JsonUtil.optString(json, "codec", "");
            return struct;
        }

        @Override
        public JSONObject toJson(VideoInfo struct) {
            if (struct == null) return null;
            JSONObject json = new JSONObject();
            JsonUtil.putOptString(json, "codec", struct.codec);
            return json;
        }
    }

}
