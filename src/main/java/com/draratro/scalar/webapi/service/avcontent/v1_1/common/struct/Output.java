/*
 * Wraps a single output string and converts it to and from JSON through the shared CONVERTER
 * instance; a null argument in either direction returns null.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_1.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class Output {
    public String output;

    public static class Converter implements JsonConverter<Output> {
        public static final Converter CONVERTER = new Converter();

        @Override
        public Output fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            Output output = new Output();
            // The output key is optional on read and passes "" as its default.
            output.output = JsonUtil.optString(jsonObject, "output", "");
            return output;
        }

        @Override
        public JSONObject toJson(Output output) {
            if (output == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            // Written with putOptionalString, matching the optional read in fromJson.
            JsonUtil.putOptionalString(json, "output", output.output);
            return json;
        }
    }
}
