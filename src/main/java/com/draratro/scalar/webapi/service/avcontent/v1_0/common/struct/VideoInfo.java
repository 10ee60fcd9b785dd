/*
 * Converts the video info held under PlayingContentInfoNotification's "videoInfo" key, a single
 * codec string, to and from a JSONObject. Null input gives null output, so the parent can pass a
 * null sub-object straight through either method.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class VideoInfo {
    public String codec;

    public static class Converter implements JsonConverter<VideoInfo> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public VideoInfo fromJson(JSONObject obj) {
            if (obj == null) {
                return null;
            }
            VideoInfo into = new VideoInfo();
            // codec passes "" and is written with putOptString.
            into.codec = JsonUtil.optString(obj, "codec", "");
            return into;
        }

        @Override
        public JSONObject toJson(VideoInfo from) {
            if (from == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.putOptString(obj, "codec", from.codec);
            return obj;
        }
    }
}
