/*
 * Holds one video stream's description, codec, resolution, frame rate, stream and angle indexes
 * and a selection flag, and converts it to and from a JSONObject. Content's converter reads and
 * writes its single videoInfo key through the shared INSTANCE. Null input yields null in both
 * directions, so a null videoInfo stays null on either side.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_4.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class VideoInfo
{
    public String codec;
    public String resolution;
    /**
     * angleIndex, angleCount and videoIndex are the Integer fields; each passes -1 to optInt in
     * fromJson.
     */
    public Integer angleIndex;
    public Integer angleCount;
    public String frameRate;
    /**
     * A String, not a Boolean, as isSelected is in AudioInfo and SubtitleInfo too.
     */
    public String isSelected;
    public Integer videoIndex;

    public static class Converter implements JsonConverter<VideoInfo>
    {
        /**
         * Converter has no fields, so this single instance serves every caller.
         */
        public static final Converter INSTANCE;

        static {
            INSTANCE = new Converter();
        }

        /**
         * A null VideoInfo yields null. Content's converter relies on this, so an unset videoInfo
         * hands null to putOptObject.
         */
        @Override
        public JSONObject toJson(final VideoInfo videoInfo) {
            if (videoInfo == null) {
                return null;
            }
            final JSONObject jsonObject = new JSONObject();
            JsonUtil.putOptString(jsonObject, "codec", videoInfo.codec);
            JsonUtil.putOptString(jsonObject, "resolution", videoInfo.resolution);
            JsonUtil.putOptString(jsonObject, "frameRate", videoInfo.frameRate);
            JsonUtil.putOptInt(jsonObject, "videoIndex", videoInfo.videoIndex);
            JsonUtil.putOptInt(jsonObject, "angleIndex", videoInfo.angleIndex);
            JsonUtil.putOptInt(jsonObject, "angleCount", videoInfo.angleCount);
            JsonUtil.putOptString(jsonObject, "isSelected", videoInfo.isSelected);
            return jsonObject;
        }

        @Override
        public VideoInfo fromJson(final JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            final VideoInfo videoInfo = new VideoInfo();
            // codec alone among the strings passes ""; resolution, frameRate and isSelected pass
            // null.
            videoInfo.codec = JsonUtil.optString(jsonObject, "codec", "");
            videoInfo.resolution = JsonUtil.optString(jsonObject, "resolution", null);
            videoInfo.frameRate = JsonUtil.optString(jsonObject, "frameRate", null);
            videoInfo.videoIndex = JsonUtil.optInt(jsonObject, "videoIndex", -1);
            videoInfo.angleIndex = JsonUtil.optInt(jsonObject, "angleIndex", -1);
            videoInfo.angleCount = JsonUtil.optInt(jsonObject, "angleCount", -1);
            videoInfo.isSelected = JsonUtil.optString(jsonObject, "isSelected", null);
            return videoInfo;
        }
    }
}
