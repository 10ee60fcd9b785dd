/*
 * Describes one content source, including its supported protocols and a nested UpnpOperationInfo
 * object, and maps it to and from a JSON object through the shared CONVERTER. fromJson and toJson
 * handle the same ten keys in the same order. The nested object is delegated to
 * UpnpOperationInfo's converter, reached through its INSTANCE field rather than a CONVERTER field.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct;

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
    public String[] protocols;
    public String source;
    public String title;
    public UpnpOperationInfo upnpOperationInfo;

    public static class Converter implements JsonConverter<ContentSourceInfo> {
        public static final Converter CONVERTER = new Converter();

        @Override
        public ContentSourceInfo fromJson(JSONObject jsonObject) {
            // Null input returns null before any key is read.
            if (jsonObject == null) {
                return null;
            }
            ContentSourceInfo contentSourceInfo = new ContentSourceInfo();
            // source is the only key read without a default, so it is treated as required.
            contentSourceInfo.source = JsonUtil.getString(jsonObject, "source");
            // Optional strings pass "" as their default and flags pass false.
            contentSourceInfo.title = JsonUtil.optString(jsonObject, "title", "");
            contentSourceInfo.isPlayable = JsonUtil.optBoolean(jsonObject, "isPlayable", false);
            contentSourceInfo.isBrowsable = JsonUtil.optBoolean(jsonObject, "isBrowsable", false);
            contentSourceInfo.playAction = JsonUtil.optString(jsonObject, "playAction", "");
            // Both string-array keys, outputs here and protocols below, pass null as the default,
            // so an absent array leaves the field null.
            contentSourceInfo.outputs = JsonUtil.optStringArray(jsonObject, "outputs", null);
            contentSourceInfo.meta = JsonUtil.optString(jsonObject, "meta", "");
            contentSourceInfo.iconUrl = JsonUtil.optString(jsonObject, "iconUrl", "");
            contentSourceInfo.protocols = JsonUtil.optStringArray(jsonObject, "protocols", null);
            // optJSONObject passes null as its default, and the result, possibly null, goes
            // straight into UpnpOperationInfo's converter.
            contentSourceInfo.upnpOperationInfo = UpnpOperationInfo.Converter.INSTANCE.fromJson(JsonUtil.optJSONObject(jsonObject, "upnpOperationInfo", null));
            return contentSourceInfo;
        }

        @Override
        public JSONObject toJson(ContentSourceInfo contentSourceInfo) {
            if (contentSourceInfo == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            // source is written with putString to mirror its required read, while the other
            // strings use putOptionalString.
            JsonUtil.putString(json, "source", contentSourceInfo.source);
            JsonUtil.putOptionalString(json, "title", contentSourceInfo.title);
            JsonUtil.putBoolean(json, "isPlayable", contentSourceInfo.isPlayable);
            JsonUtil.putBoolean(json, "isBrowsable", contentSourceInfo.isBrowsable);
            JsonUtil.putOptionalString(json, "playAction", contentSourceInfo.playAction);
            JsonUtil.putStringArray(json, "outputs", contentSourceInfo.outputs);
            JsonUtil.putOptionalString(json, "meta", contentSourceInfo.meta);
            JsonUtil.putOptionalString(json, "iconUrl", contentSourceInfo.iconUrl);
            JsonUtil.putStringArray(json, "protocols", contentSourceInfo.protocols);
            // The nested object is encoded by the same UpnpOperationInfo converter before being
            // stored under upnpOperationInfo.
            JsonUtil.putJSONObject(json, "upnpOperationInfo", UpnpOperationInfo.Converter.INSTANCE.toJson(contentSourceInfo.upnpOperationInfo));
            return json;
        }
    }
}
