/*
 * Holds the image URLs of a content item together with its original entries, and converts them to
 * and from a JSONObject. Content's converter calls this one for its content key; the original
 * array passes through Original's converter element by element, and null input yields null in both
 * directions.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_4.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class ContentInfo
{
    public Original[] original;
    public String largeUrl;
    public String smallUrl;
    public String thumbnailUrl;
    
    public static class Converter implements JsonConverter<ContentInfo>
    {
        public static final Converter INSTANCE;
        
        static {
            INSTANCE = new Converter();
        }
        
        @Override
        public JSONObject toJson(final ContentInfo contentInfo) {
            if (contentInfo == null) {
                return null;
            }
            final JSONObject jsonObject = new JSONObject();
            JsonUtil.putOptArray(jsonObject, "original", JsonUtil.toJsonArray(contentInfo.original, Original.Converter.INSTANCE));
            JsonUtil.putOptString(jsonObject, "thumbnailUrl", contentInfo.thumbnailUrl);
            JsonUtil.putOptString(jsonObject, "largeUrl", contentInfo.largeUrl);
            JsonUtil.putOptString(jsonObject, "smallUrl", contentInfo.smallUrl);
            return jsonObject;
        }
        
        @Override
        public ContentInfo fromJson(final JSONObject jsonObject) {
            // Starts null and is set only when originals is non-null, so a null list from
            // fromJsonArray leaves original null rather than an empty array.
            Original[] array = null;
            if (jsonObject == null) {
                return null;
            }
            final ContentInfo contentInfo = new ContentInfo();
            final List<Original> originals = JsonUtil.fromJsonArray(JsonUtil.optArray(jsonObject, "original", null), Original.Converter.INSTANCE);
            if (originals != null) {
                array = originals.toArray(new Original[originals.size()]);
            }
            contentInfo.original = array;
            // The three URL keys pass "" to optString, unlike the original array, whose fallback
            // is null.
            contentInfo.thumbnailUrl = JsonUtil.optString(jsonObject, "thumbnailUrl", "");
            contentInfo.largeUrl = JsonUtil.optString(jsonObject, "largeUrl", "");
            contentInfo.smallUrl = JsonUtil.optString(jsonObject, "smallUrl", "");
            return contentInfo;
        }
    }
}
