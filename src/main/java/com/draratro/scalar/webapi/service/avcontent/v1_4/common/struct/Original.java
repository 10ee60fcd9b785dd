/*
 * Holds one original entry of a ContentInfo, a file name, a still object and a URL, and converts
 * it to and from a JSONObject with keys of the same names.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_4.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class Original
{
    public String fileName;
    public String stillObject;
    public String url;
    
    public static class Converter implements JsonConverter<Original>
    {
        /**
         * Converter has no fields, so ContentInfo's converter and any other caller share this
         * single instance.
         */
        public static final Converter INSTANCE;
        
        static {
            INSTANCE = new Converter();
        }
        
        /**
         * A null Original yields null. The keys written must match those read in fromJson.
         */
        @Override
        public JSONObject toJson(final Original original) {
            if (original == null) {
                return null;
            }
            final JSONObject jsonObject = new JSONObject();
            JsonUtil.putOptString(jsonObject, "url", original.url);
            JsonUtil.putOptString(jsonObject, "fileName", original.fileName);
            JsonUtil.putOptString(jsonObject, "stillObject", original.stillObject);
            return jsonObject;
        }
        
        @Override
        public Original fromJson(final JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            final Original original = new Original();
            // All three fields pass "" to optString, so none of them uses null as its fallback,
            // unlike AudioInfo and VideoInfo, which mix "" and null.
            original.url = JsonUtil.optString(jsonObject, "url", "");
            original.fileName = JsonUtil.optString(jsonObject, "fileName", "");
            original.stillObject = JsonUtil.optString(jsonObject, "stillObject", "");
            return original;
        }
    }
}
