package com.draratro.scalar.webapi.service.avcontent.v1_3.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

/**
 * One entry of the array handed to GetSourceListCallback.onSourceList. Field names match their
 * JSON keys.
 */
public class ContentSourceInfo {
    public Boolean isBrowsable;

    public Boolean isPlayable;

    public String iconId;

    public String iconUrl;

    public String meta;

    public String playAction;

    public String source;

    public String title;

    public UpnpOperationInfo upnpOperationInfo;

    public String[] outputs;

    public String[] protocols;

    public static class Converter implements JsonConverter<ContentSourceInfo> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public ContentSourceInfo b(JSONObject json) {
            if (json == null) return null;
            ContentSourceInfo struct = new ContentSourceInfo();
            struct.source = JsonUtil.p(json, "source");
            struct.title = JsonUtil.q(json, "title", "");
            // The two flags pass false, the strings pass an empty string, and the arrays below
            // pass null.
            struct.isPlayable = JsonUtil.f(json, "isPlayable", false);
            struct.isBrowsable = JsonUtil.f(json, "isBrowsable", false);
            struct.playAction = JsonUtil.q(json, "playAction", "");
            // outputs and protocols are String arrays that pass null as the third argument, not an
            // empty array.
            struct.outputs = JsonUtil.s(json, "outputs", null);
            struct.meta = JsonUtil.q(json, "meta", "");
            struct.iconUrl = JsonUtil.q(json, "iconUrl", "");
            struct.protocols = JsonUtil.s(json, "protocols", null);
            // This uses the v1_3 UpnpOperationInfo from this package, not the v1_2 class of the
            // same name.
            struct.upnpOperationInfo = UpnpOperationInfo.Converter.INSTANCE.b(JsonUtil.n(json, "upnpOperationInfo", null));
            struct.iconId = JsonUtil.q(json, "iconId", "");
            return struct;
        }

        @Override
        public JSONObject a(ContentSourceInfo struct) {
            if (struct == null) return null;
            JSONObject json = new JSONObject();
            // Keys are written in the same order they are read in b, using the same strings.
            JsonUtil.L(json, "source", struct.source);
            JsonUtil.F(json, "title", struct.title);
            JsonUtil.C(json, "isPlayable", struct.isPlayable);
            JsonUtil.C(json, "isBrowsable", struct.isBrowsable);
            JsonUtil.F(json, "playAction", struct.playAction);
            JsonUtil.I(json, "outputs", struct.outputs);
            JsonUtil.F(json, "meta", struct.meta);
            JsonUtil.F(json, "iconUrl", struct.iconUrl);
            JsonUtil.I(json, "protocols", struct.protocols);
            JsonUtil.H(json, "upnpOperationInfo", UpnpOperationInfo.Converter.INSTANCE.a(struct.upnpOperationInfo));
            JsonUtil.F(json, "iconId", struct.iconId);
            return json;
        }
    }

}
