/*
 * Holds a URL, file name and stillObject string for one original playing item, and converts them
 * to and from a JSON object through the shared CONVERTER. ContentInfoPlaying uses this converter
 * for each element of its original array. Every key is optional, passing "" as the default on read
 * and using putOptionalString on write.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class OriginalPlaying {
    public String fileName;
    public String stillObject;
    public String url;

    public static class Converter implements JsonConverter<OriginalPlaying> {
        public static final Converter CONVERTER = new Converter();

        @Override
        public OriginalPlaying fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            OriginalPlaying originalPlaying = new OriginalPlaying();
            // The three keys are read in the order url, fileName, stillObject, the same order
            // toJson writes them.
            originalPlaying.url = JsonUtil.optString(jsonObject, "url", "");
            originalPlaying.fileName = JsonUtil.optString(jsonObject, "fileName", "");
            originalPlaying.stillObject = JsonUtil.optString(jsonObject, "stillObject", "");
            return originalPlaying;
        }

        @Override
        public JSONObject toJson(OriginalPlaying originalPlaying) {
            if (originalPlaying == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            // Written with putOptionalString to match the optional reads.
            JsonUtil.putOptionalString(json, "url", originalPlaying.url);
            JsonUtil.putOptionalString(json, "fileName", originalPlaying.fileName);
            JsonUtil.putOptionalString(json, "stillObject", originalPlaying.stillObject);
            return json;
        }
    }
}
