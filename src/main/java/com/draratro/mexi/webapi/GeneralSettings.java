/*
 * Holds one target and its value as strings and converts them to and from a JSON object with the
 * keys "target" and "value". Null maps to null in both directions. GeneralSettingsValue uses this
 * converter for each element of its settings array.
 */
package com.draratro.mexi.webapi;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class GeneralSettings {
    public String target;
    public String value;

    public static class Converter implements JsonConverter<GeneralSettings> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public GeneralSettings fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }

            GeneralSettings generalSettings = new GeneralSettings();
            // Both keys are read with getString, not optString, so no default is supplied here for
            // a missing key.
            generalSettings.target = JsonUtil.getString(json, "target");
            generalSettings.value = JsonUtil.getString(json, "value");

            return generalSettings;
        }

        @Override
        public JSONObject toJson(GeneralSettings object) {
            if (object == null) {
                return null;
            }
            
            JSONObject json = new JSONObject();
            JsonUtil.putString(json, "target", object.target);
            JsonUtil.putString(json, "value", object.value);

            return json;
        }
    }
}
