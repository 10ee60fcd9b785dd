/*
 * Describes one content source and maps it to and from a JSON object through the nested Converter,
 * shared via CONVERTER. fromJson and toJson handle the same eight keys in the same order, so a
 * decoded object can be written back key for key. Only source is read and written with the plain
 * getString/putString pair; every other field goes through the opt/optional variants.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_1.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class ContentSourceInfo {
    public Boolean isBrowsable;
    public Boolean isPlayable;
    public String iconUrl;
    public String meta;
    public String[] outputs;
    public String playAction;
    public String source;
    public String title;

    public static class Converter implements JsonConverter<ContentSourceInfo> {
        public static final Converter CONVERTER = new Converter();

        @Override
        public ContentSourceInfo fromJson(JSONObject jsonObject) {
            // Null input gives null output, so a missing nested object passes through without an
            // exception here.
            if (jsonObject == null) {
                return null;
            }
            ContentSourceInfo contentSourceInfo = new ContentSourceInfo();
            // source is the one key read without a default, so it is treated as required.
            contentSourceInfo.source = JsonUtil.getString(jsonObject, "source");
            // The string keys pass "" and the flags pass false as their defaults, for a missing
            // title, playAction, meta or iconUrl key or flag.
            contentSourceInfo.title = JsonUtil.optString(jsonObject, "title", "");
            contentSourceInfo.isPlayable = JsonUtil.optBoolean(jsonObject, "isPlayable", false);
            contentSourceInfo.isBrowsable = JsonUtil.optBoolean(jsonObject, "isBrowsable", false);
            contentSourceInfo.playAction = JsonUtil.optString(jsonObject, "playAction", "");
            // outputs passes null as its default rather than an empty array, so callers must
            // null-check it.
            contentSourceInfo.outputs = JsonUtil.optStringArray(jsonObject, "outputs", null);
            contentSourceInfo.meta = JsonUtil.optString(jsonObject, "meta", "");
            contentSourceInfo.iconUrl = JsonUtil.optString(jsonObject, "iconUrl", "");
            return contentSourceInfo;
        }

        @Override
        public JSONObject toJson(ContentSourceInfo contentSourceInfo) {
            if (contentSourceInfo == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            // source is written with putString to match its required read, while the remaining
            // strings use putOptionalString.
            JsonUtil.putString(json, "source", contentSourceInfo.source);
            JsonUtil.putOptionalString(json, "title", contentSourceInfo.title);
            JsonUtil.putBoolean(json, "isPlayable", contentSourceInfo.isPlayable);
            JsonUtil.putBoolean(json, "isBrowsable", contentSourceInfo.isBrowsable);
            JsonUtil.putOptionalString(json, "playAction", contentSourceInfo.playAction);
            JsonUtil.putStringArray(json, "outputs", contentSourceInfo.outputs);
            JsonUtil.putOptionalString(json, "meta", contentSourceInfo.meta);
            JsonUtil.putOptionalString(json, "iconUrl", contentSourceInfo.iconUrl);
            return json;
        }
    }
}
