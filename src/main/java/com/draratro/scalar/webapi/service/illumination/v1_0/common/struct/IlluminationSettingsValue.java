/*
 * Carries a target name paired with a string value and converts it between a Java object and a
 * JSONObject through one reusable Converter. Both directions return null when given null, so no
 * empty struct or empty object is ever produced from a null argument.
 */
package com.draratro.scalar.webapi.service.illumination.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

/**
 * A target and value pair; both strings are read with getString and written with putString under matching keys.
 */
public class IlluminationSettingsValue {
    public String target;
    public String value;

    public static class Converter implements JsonConverter<IlluminationSettingsValue> {
        /**
         * The converter has no instance state, so one shared instance can serve all callers.
         */
        public static final Converter INSTANCE = new Converter();

        @Override
        public IlluminationSettingsValue fromJson(JSONObject obj) {
            // A null object yields null instead of an empty value, so callers have to null-check
            // the result.
            if (obj == null) {
                return null;
            }
            IlluminationSettingsValue illuminationSettingsValue = new IlluminationSettingsValue();
            illuminationSettingsValue.target = JsonUtil.getString(obj, "target");
            illuminationSettingsValue.value = JsonUtil.getString(obj, "value");
            return illuminationSettingsValue;
        }

        @Override
        public JSONObject toJson(IlluminationSettingsValue illuminationSettingsValue) {
            if (illuminationSettingsValue == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.putString(obj, "target", illuminationSettingsValue.target);
            JsonUtil.putString(obj, "value", illuminationSettingsValue.value);
            return obj;
        }
    }
}
