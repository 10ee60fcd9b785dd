package com.draratro.scalar.webapi.service.avcontent.v1_4.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

/**
 * Single nested object in Content, not an array like audio and subtitle info. isSelected is a
 * string.
 */
public class VideoInfo
{
    public String codec;
    public String resolution;
    public Integer angleIndex;
    public Integer angleCount;
    public String frameRate;
    public String isSelected;
    public Integer videoIndex;

    public static class Converter implements JsonConverter<VideoInfo>
    {
        public static final Converter INSTANCE;

        static {
            INSTANCE = new Converter();
        }

        /**
         * A null VideoInfo yields null. Content's converter relies on this, so an unset videoInfo
         * hands null to H.
         */
        @Override
        public JSONObject a(final VideoInfo videoInfo) {
            if (videoInfo == null) {
                return null;
            }
            final JSONObject jsonObject = new JSONObject();
            JsonUtil.F(jsonObject, "codec", videoInfo.codec);
            JsonUtil.F(jsonObject, "resolution", videoInfo.resolution);
            JsonUtil.F(jsonObject, "frameRate", videoInfo.frameRate);
            JsonUtil.E(jsonObject, "videoIndex", videoInfo.videoIndex);
            JsonUtil.E(jsonObject, "angleIndex", videoInfo.angleIndex);
            JsonUtil.E(jsonObject, "angleCount", videoInfo.angleCount);
            JsonUtil.F(jsonObject, "isSelected", videoInfo.isSelected);
            return jsonObject;
        }

        /**
         * A null object yields null. codec passes "", while resolution, frameRate and isSelected
         * pass null. videoIndex, angleIndex and angleCount all pass -1.
         */
        @Override
        public VideoInfo b(final JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            final VideoInfo videoInfo = new VideoInfo();
            videoInfo.codec = JsonUtil.q(jsonObject, "codec", "");
            videoInfo.resolution = JsonUtil.q(jsonObject, "resolution", null);
            videoInfo.frameRate = JsonUtil.q(jsonObject, "frameRate", null);
            videoInfo.videoIndex = JsonUtil.k(jsonObject, "videoIndex", -1);
            videoInfo.angleIndex = JsonUtil.k(jsonObject, "angleIndex", -1);
            videoInfo.angleCount = JsonUtil.k(jsonObject, "angleCount", -1);
            videoInfo.isSelected = JsonUtil.q(jsonObject, "isSelected", null);
            return videoInfo;
        }
    }
}
