/*
 * Describes one original content file by its URL, file name and still-object URI. It converts them
 * to and from a JSONObject through a stateless shared Converter, and ContentInfo.Converter calls
 * this Converter for each element of its original array.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class Original {

    /**
     * URL of content file.
     */
    public String url;

    /**
     * File name of the content
     */
    public String fileName;

    /**
     * URI Actual data for rendering. It can be the same URI.
     */
    public String stillObject;

    public static class Converter implements JsonConverter<Original> {
        public static final Converter INSTANCE = new Converter();

        public Converter() {
        }

        @Override
        public Original fromJson(JSONObject jsonObject) {
            // A null element object gives null, so a list that ContentInfo builds can hold null
            // entries.
            if(jsonObject == null) {
                return null;
            }

            Original obj = new Original();
            // All three fields fall back to an empty string, so parsing {} gives an Original whose
            // fields are all "".
            obj.url = JsonUtil.optString(jsonObject, "url", "");
            obj.fileName = JsonUtil.optString(jsonObject, "fileName", "");
            obj.stillObject = JsonUtil.optString(jsonObject, "stillObject", "");
            return obj;
        }

        @Override
        public JSONObject toJson(Original obj) {
            if(obj == null) {
                return null;
            }

            JSONObject jsonObject = new JSONObject();
            // Every field goes through the optional writer, matching the optional reads in
            // fromJson.
            JsonUtil.putOptString(jsonObject, "url", obj.url);
            JsonUtil.putOptString(jsonObject, "fileName", obj.fileName);
            JsonUtil.putOptString(jsonObject, "stillObject", obj.stillObject);
            return jsonObject;
        }
    }
}
