/*
 * Pairs a playback function name with a Boolean availability flag, and converts both to and from a
 * JSONObject through a stateless shared Converter.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class FunctionInfo {

    /**
     * Function name
     */
    public String function;

    /**
     * Return "true" if the function can be executed or displayed on screen.
     */
    public Boolean isAvailable;

    public static class Converter implements JsonConverter<FunctionInfo> {
        public static final Converter INSTANCE = new Converter();

        public Converter() {
        }

        @Override
        public FunctionInfo fromJson(JSONObject jsonObject) {
            if(jsonObject == null) {
                return null;
            }

            FunctionInfo obj = new FunctionInfo();
            // Both keys are read with the plain getters and neither has a fallback, so this parser
            // treats both as required.
            obj.function = JsonUtil.getString(jsonObject, "function");
            // The flag is read with getBoolean, not as a string, unlike the string-valued active
            // fields in the terminal structs.
            obj.isAvailable = JsonUtil.getBoolean(jsonObject, "isAvailable");
            return obj;
        }

        @Override
        public JSONObject toJson(FunctionInfo obj) {
            if(obj == null) {
                return null;
            }

            JSONObject jsonObject = new JSONObject();
            JsonUtil.putString(jsonObject, "function", obj.function);
            // The flag is written with putBoolean, the counterpart of getBoolean on the read side.
            JsonUtil.putBoolean(jsonObject, "isAvailable", obj.isAvailable);
            return jsonObject;
        }
    }
}
