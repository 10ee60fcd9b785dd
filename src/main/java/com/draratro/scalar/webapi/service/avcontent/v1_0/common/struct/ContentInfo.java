/*
 * Gathers a content item's original files and its thumbnail, large and small image URLs. Its
 * Converter hands the nested original array to Original.Converter.INSTANCE, element by element,
 * and maps the three URL strings directly, so a change to the JSON form of Original also changes
 * this struct's JSON form.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class ContentInfo {

    /**
     * Original URL
     */
    public Original[] original;

    /**
     * Thumbnail URL
     */
    public String thumbnailUrl;

    /**
     * Large URL
     */
    public String largeUrl;

    /**
     * Small URL
     */
    public String smallUrl;

    public static class Converter implements JsonConverter<ContentInfo> {
        public static final Converter INSTANCE = new Converter();

        public Converter() {
        }

        @Override
        public ContentInfo fromJson(JSONObject jsonObject) {
            if(jsonObject == null) {
                return null;
            }

            ContentInfo obj = new ContentInfo();
            // A null fallback is passed for the array lookup, and that result goes to
            // JsonUtil.toList with the Original converter, which returns a raw List.
            List list = JsonUtil.toList(JsonUtil.optJsonArray(jsonObject, "original", null), Original.Converter.INSTANCE);
            // A null list stays null instead of becoming an empty array, so callers must
            // null-check original. For example, three array entries give an Original[3].
            obj.original = list != null ? (Original[]) list.toArray(new Original[list.size()]) : null;
            obj.thumbnailUrl = JsonUtil.optString(jsonObject, "thumbnailUrl", "");
            obj.largeUrl = JsonUtil.optString(jsonObject, "largeUrl", "");
            // All three URLs fall back to an empty string, so unlike original they are not null
            // after parsing.
            obj.smallUrl = JsonUtil.optString(jsonObject, "smallUrl", "");
            return obj;
        }

        @Override
        public JSONObject toJson(ContentInfo obj) {
            if(obj == null) {
                return null;
            }

            JSONObject jsonObject = new JSONObject();
            // The Original array is turned back into a JSON array with the same element converter
            // before it is stored under "original".
            JsonUtil.putOptJsonArray(jsonObject, "original", JsonUtil.toJsonArray(obj.original, Original.Converter.INSTANCE));
            JsonUtil.putOptString(jsonObject, "thumbnailUrl", obj.thumbnailUrl);
            JsonUtil.putOptString(jsonObject, "largeUrl", obj.largeUrl);
            JsonUtil.putOptString(jsonObject, "smallUrl", obj.smallUrl);
            return jsonObject;
        }
    }
}
