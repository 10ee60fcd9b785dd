/*
 * Single usage string with a JSON converter: an absent key is read with an empty-string default,
 * and toJson writes the value through putOptString. Both directions return null for null input.
 */
package com.draratro.scalar.webapi.service.system.v1_1.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class SettingsUsage {
    public String usage;

    public static class Converter implements JsonConverter<SettingsUsage> {
        public static final Converter instance = new Converter();

        @Override
        public SettingsUsage fromJson(JSONObject object) {
            // Returning null for a null object lets a null optObject result convert to null
            // without a separate check.
            if (object == null) {
                return null;
            }
            SettingsUsage result = new SettingsUsage();
            result.usage = JsonUtil.optString(object, "usage", "");
            return result;
        }

        @Override
        public JSONObject toJson(SettingsUsage input) {
            if (input == null) {
                return null;
            }
            JSONObject object = new JSONObject();
            JsonUtil.putOptString(object, "usage", input.usage);
            return object;
        }
    }
}
