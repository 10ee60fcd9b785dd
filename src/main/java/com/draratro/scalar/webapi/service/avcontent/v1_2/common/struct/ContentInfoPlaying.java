/*
 * Describes playing content as three image URL strings plus an array of OriginalPlaying entries,
 * and converts it to and from JSON through the shared CONVERTER. The array is decoded and encoded
 * by handing the nested JSON array to OriginalPlaying's own converter, so element-level rules live
 * there.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class ContentInfoPlaying {
    public String largeUrl;
    public OriginalPlaying[] original;
    public String smallUrl;
    public String thumbnailUrl;

    public static class Converter implements JsonConverter<ContentInfoPlaying> {
        public static final Converter CONVERTER = new Converter();

        @Override
        public ContentInfoPlaying fromJson(JSONObject jsonObject) {
            // Starts as null so that a missing or unconvertible original array leaves the field
            // null rather than an empty array.
            OriginalPlaying[] originalPlayingArr = null;
            if (jsonObject == null) {
                return null;
            }
            ContentInfoPlaying contentInfoPlaying = new ContentInfoPlaying();
            // optJSONArray passes null as its default, and fromJsonArray applies OriginalPlaying's
            // converter to each element, returning an untyped List.
            List list = JsonUtil.fromJsonArray(JsonUtil.optJSONArray(jsonObject, "original", null), OriginalPlaying.Converter.CONVERTER);
            if (list != null) {
                // The List is copied into a presized OriginalPlaying array. For example, a list of
                // 2 elements becomes an array of length 2, and the cast matches the element type
                // of the array passed to toArray.
                originalPlayingArr = (OriginalPlaying[]) list.toArray(new OriginalPlaying[list.size()]);
            }
            contentInfoPlaying.original = originalPlayingArr;
            // The three URL keys pass "" as their default.
            contentInfoPlaying.thumbnailUrl = JsonUtil.optString(jsonObject, "thumbnailUrl", "");
            contentInfoPlaying.largeUrl = JsonUtil.optString(jsonObject, "largeUrl", "");
            contentInfoPlaying.smallUrl = JsonUtil.optString(jsonObject, "smallUrl", "");
            return contentInfoPlaying;
        }

        @Override
        public JSONObject toJson(ContentInfoPlaying contentInfoPlaying) {
            if (contentInfoPlaying == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            // The array is turned back into a JSON array by the same element converter before
            // being stored under original.
            JsonUtil.putJSONArray(json, "original", JsonUtil.toJsonArray(contentInfoPlaying.original, OriginalPlaying.Converter.CONVERTER));
            JsonUtil.putOptionalString(json, "thumbnailUrl", contentInfoPlaying.thumbnailUrl);
            JsonUtil.putOptionalString(json, "largeUrl", contentInfoPlaying.largeUrl);
            JsonUtil.putOptionalString(json, "smallUrl", contentInfoPlaying.smallUrl);
            return json;
        }
    }
}
