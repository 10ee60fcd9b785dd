/*
 * Describes one content source: its source name, title, playable and browsable flags, play action,
 * outputs, meta, icon, protocols and optional UPnP details. Converter.fromJson reads each key with
 * a default and hands "upnpOperationInfo" to the v1_3 UpnpOperationInfo converter.
 * Converter.toJson writes back the same eleven keys, and both methods return null for null input.
 * GetSourceListCallback delivers arrays of these records.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_3.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class ContentSourceInfo {
    public Boolean isBrowsable;

    public Boolean isPlayable;

    public String iconId;

    public String iconUrl;

    public String meta;

    public String playAction;

    public String source;

    public String title;

    /**
     * This is the UpnpOperationInfo of this v1_3 package, not the v1_2 class of the same name.
     */
    public UpnpOperationInfo upnpOperationInfo;

    public String[] outputs;

    public String[] protocols;

    public static class Converter implements JsonConverter<ContentSourceInfo> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public ContentSourceInfo fromJson(JSONObject json) {
            if (json == null) return null;
            ContentSourceInfo struct = new ContentSourceInfo();
            struct.source = JsonUtil.getString(json, "source");
            struct.title = JsonUtil.optString(json, "title", "");
            // Both flags default to false in fromJson, and they are boxed Booleans, so a value set
            // directly on the struct can still be null.
            struct.isPlayable = JsonUtil.optBoolean(json, "isPlayable", false);
            struct.isBrowsable = JsonUtil.optBoolean(json, "isBrowsable", false);
            struct.playAction = JsonUtil.optString(json, "playAction", "");
            // outputs and protocols are string arrays that default to null, unlike the string
            // fields, which default to an empty string.
            struct.outputs = JsonUtil.optStringArray(json, "outputs", null);
            struct.meta = JsonUtil.optString(json, "meta", "");
            struct.iconUrl = JsonUtil.optString(json, "iconUrl", "");
            struct.protocols = JsonUtil.optStringArray(json, "protocols", null);
            // A missing upnpOperationInfo gives the null default from optObject, which the nested
            // converter turns into a null field.
            struct.upnpOperationInfo = UpnpOperationInfo.Converter.INSTANCE.fromJson(JsonUtil.optObject(json, "upnpOperationInfo", null));
            struct.iconId = JsonUtil.optString(json, "iconId", "");
            return struct;
        }

        @Override
        public JSONObject toJson(ContentSourceInfo struct) {
            if (struct == null) return null;
            JSONObject json = new JSONObject();
            // Keys are written in the same order they are read in fromJson, using the same strings.
            JsonUtil.putString(json, "source", struct.source);
            JsonUtil.putOptString(json, "title", struct.title);
            // The boxed flags are written with the opt Boolean call, pairing with the optBoolean
            // reads in fromJson.
            JsonUtil.putOptBoolean(json, "isPlayable", struct.isPlayable);
            JsonUtil.putOptBoolean(json, "isBrowsable", struct.isBrowsable);
            JsonUtil.putOptString(json, "playAction", struct.playAction);
            JsonUtil.putOptStringArray(json, "outputs", struct.outputs);
            JsonUtil.putOptString(json, "meta", struct.meta);
            JsonUtil.putOptString(json, "iconUrl", struct.iconUrl);
            JsonUtil.putOptStringArray(json, "protocols", struct.protocols);
            JsonUtil.putOptObject(json, "upnpOperationInfo", UpnpOperationInfo.Converter.INSTANCE.toJson(struct.upnpOperationInfo));
            JsonUtil.putOptString(json, "iconId", struct.iconId);
            return json;
        }
    }

}
