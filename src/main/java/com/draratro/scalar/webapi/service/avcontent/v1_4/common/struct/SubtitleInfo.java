package com.draratro.scalar.webapi.service.avcontent.v1_4.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

/**
 * Element type of Content.subtitleInfo. isSelected is a string, not a Boolean.
 */
public class SubtitleInfo
{
    public String language;
    public String title;
    public Integer subtitleIndex;
    public String isSelected;

    public static class Converter implements JsonConverter<SubtitleInfo>
    {
        public static final Converter INSTANCE;

        static {
            INSTANCE = new Converter();
        }

        /**
         * A null SubtitleInfo yields null. The keys written must match those read in b.
         */
        @Override
        public JSONObject a(final SubtitleInfo subtitleInfo) {
            if (subtitleInfo == null) {
                return null;
            }
            final JSONObject jsonObject = new JSONObject();
            JsonUtil.F(jsonObject, "language", subtitleInfo.language);
            JsonUtil.F(jsonObject, "title", subtitleInfo.title);
            JsonUtil.E(jsonObject, "subtitleIndex", subtitleInfo.subtitleIndex);
            JsonUtil.F(jsonObject, "isSelected", subtitleInfo.isSelected);
            return jsonObject;
        }

        /**
         * A null object yields null. subtitleIndex passes 0, unlike the -1 used for audioIndex and
         * videoIndex. isSelected passes null, while language and title pass "".
         */
        @Override
        public SubtitleInfo b(final JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            final SubtitleInfo subtitleInfo = new SubtitleInfo();
            subtitleInfo.language = JsonUtil.q(jsonObject, "language", "");
            subtitleInfo.title = JsonUtil.q(jsonObject, "title", "");
            subtitleInfo.subtitleIndex = JsonUtil.k(jsonObject, "subtitleIndex", 0);
            subtitleInfo.isSelected = JsonUtil.q(jsonObject, "isSelected", null);
            return subtitleInfo;
        }
    }
}
