/*
 * Wraps one output name for the avcontent service and converts it to and from a JSONObject through
 * a stateless shared Converter.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class Output {

    /**
     * Available output character string
     */
    public String output;

    public static class Converter implements JsonConverter<Output> {
        public static final Converter INSTANCE = new Converter();

        public Converter() {
        }

        @Override
        public Output fromJson(JSONObject jsonObject) {
            // A null object gives null, not an Output with an empty name.
            if(jsonObject == null) {
                return null;
            }

            Output obj = new Output();
            // The output name passes an empty-string fallback, so the parsed field is "" rather
            // than null when no value is taken from the object.
            obj.output = JsonUtil.optString(jsonObject, "output", "");
            return obj;
        }

        @Override
        public JSONObject toJson(Output obj) {
            if(obj == null) {
                return null;
            }

            JSONObject jsonObject = new JSONObject();
            // Output is written with the optional writer, the counterpart of optString in
            // fromJson.
            JsonUtil.putOptString(jsonObject, "output", obj.output);
            return jsonObject;
        }
    }
}
