/*
 * Maps a playback-function record between its Java fields and a JSONObject, with the nested
 * Converter doing both directions through JsonUtil. fromJson builds the functions array by running
 * each element of the "functions" array through FunctionInfo.Converter, and toJson sends the array
 * back through the same converter, so both sides share one element format. A null input on either
 * side gives null, not an empty object.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class PlaybackFunction {
    public FunctionInfo[] functions;
    public String output;
    public String uri;

    public static class Converter implements JsonConverter<PlaybackFunction> {
        /**
         * The converter holds no fields, so this one shared instance serves every call.
         */
        public static final Converter INSTANCE = new Converter();

        @Override
        public PlaybackFunction fromJson(JSONObject obj) {
            if (obj == null) {
                return null;
            }
            PlaybackFunction into = new PlaybackFunction();
            List<FunctionInfo> list = JsonUtil.fromJsonArray(JsonUtil.getArray(obj, "functions"), FunctionInfo.Converter.INSTANCE);
            // Stays null when fromJsonArray returns null, so a null list is never turned into an
            // empty array.
            FunctionInfo[] functionInfos = null;
            if (list != null) {
                // An array sized to exactly list.size() is filled in place by toArray; a
                // three-element list yields a three-element FunctionInfo array.
                functionInfos = list.toArray(new FunctionInfo[list.size()]);
            }
            into.functions = functionInfos;
            into.output = JsonUtil.optString(obj, "output", "");
            into.uri = JsonUtil.optString(obj, "uri", "");
            return into;
        }

        @Override
        public JSONObject toJson(PlaybackFunction from) {
            if (from == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            // "functions" is read with getArray and written with putArray. Change both together so the key and
            // its shape still match.
            JsonUtil.putArray(obj, "functions", JsonUtil.toJsonArray(from.functions, FunctionInfo.Converter.INSTANCE));
            JsonUtil.putOptString(obj, "output", from.output);
            JsonUtil.putOptString(obj, "uri", from.uri);
            return obj;
        }
    }
}
