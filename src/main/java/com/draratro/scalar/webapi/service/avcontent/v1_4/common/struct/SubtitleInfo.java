/*
 * Holds one subtitle track, language, title, an Integer subtitleIndex and an isSelected string,
 * and converts it to and from a JSONObject. Content's converter maps its subtitleInfo array
 * through the shared INSTANCE, and null input yields null in both directions.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_4.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class SubtitleInfo
{
    public String language;
    public String title;
    /**
     * Unlike audioIndex and videoIndex, which pass -1, subtitleIndex passes 0 to optInt in
     * fromJson.
     */
    public Integer subtitleIndex;
    public String isSelected;

    public static class Converter implements JsonConverter<SubtitleInfo>
    {
        /**
         * Converter has no fields, so this single instance serves every caller.
         */
        public static final Converter INSTANCE;

        static {
            INSTANCE = new Converter();
        }

        /**
         * A null SubtitleInfo yields null. The keys written must match those read in fromJson.
         */
        @Override
        public JSONObject toJson(final SubtitleInfo subtitleInfo) {
            if (subtitleInfo == null) {
                return null;
            }
            final JSONObject jsonObject = new JSONObject();
            JsonUtil.putOptString(jsonObject, "language", subtitleInfo.language);
            JsonUtil.putOptString(jsonObject, "title", subtitleInfo.title);
            JsonUtil.putOptInt(jsonObject, "subtitleIndex", subtitleInfo.subtitleIndex);
            JsonUtil.putOptString(jsonObject, "isSelected", subtitleInfo.isSelected);
            return jsonObject;
        }

        @Override
        public SubtitleInfo fromJson(final JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            // language and title pass "" while isSelected passes null, so the fallback for
            // isSelected is null but for the other two an empty string.
            final SubtitleInfo subtitleInfo = new SubtitleInfo();
            subtitleInfo.language = JsonUtil.optString(jsonObject, "language", "");
            subtitleInfo.title = JsonUtil.optString(jsonObject, "title", "");
            subtitleInfo.subtitleIndex = JsonUtil.optInt(jsonObject, "subtitleIndex", 0);
            subtitleInfo.isSelected = JsonUtil.optString(jsonObject, "isSelected", null);
            return subtitleInfo;
        }
    }
}
