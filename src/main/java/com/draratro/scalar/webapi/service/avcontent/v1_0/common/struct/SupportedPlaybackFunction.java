/*
 * Converts a uri and the list of functions supported for it between fields and a JSONObject.
 * fromJson turns the "functions" array into a SupportedFunctionInfo array through that class's
 * converter, and toJson turns it back with the same converter, so both sides share the element
 * format. Null input gives null output in both directions.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class SupportedPlaybackFunction {
    public SupportedFunctionInfo[] functions;
    public String uri;

    public static class Converter implements JsonConverter<SupportedPlaybackFunction> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public SupportedPlaybackFunction fromJson(JSONObject obj) {
            if (obj == null) {
                return null;
            }
            SupportedPlaybackFunction into = new SupportedPlaybackFunction();
            List<SupportedFunctionInfo> list = JsonUtil.fromJsonArray(JsonUtil.getArray(obj, "functions"), SupportedFunctionInfo.Converter.INSTANCE);
            // Remains null when fromJsonArray returns null; otherwise toArray fills the presized
            // array, so four entries give a four-element array.
            SupportedFunctionInfo[] supportedFunctionInfos = null;
            if (list != null) {
                supportedFunctionInfos = list.toArray(new SupportedFunctionInfo[list.size()]);
            }
            into.functions = supportedFunctionInfos;
            // uri uses the two-argument read here and putString on write, whereas PlaybackFunction reads
            // uri with optString and "".
            into.uri = JsonUtil.getString(obj, "uri");
            return into;
        }

        @Override
        public JSONObject toJson(SupportedPlaybackFunction from) {
            if (from == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            // Written with putArray to pair with the getArray read in fromJson, the same pairing
            // PlaybackFunction uses for its "functions" key.
            JsonUtil.putArray(obj, "functions", JsonUtil.toJsonArray(from.functions, SupportedFunctionInfo.Converter.INSTANCE));
            JsonUtil.putString(obj, "uri", from.uri);
            return obj;
        }
    }
}
