/*
 * Describes one candidate for a general setting: a title and a text id, the value string, an
 * availability flag, and numeric max, min and step. The converter maps each field to its own JSON
 * key, and every key is read with an opt call that is given a default.
 */
package com.draratro.mexi.webapi;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class GeneralSettingsCandidate {
    public String title;
    public String titleTextId;
    public String value;
    public Boolean isAvailable;
    public Double max;
    public Double min;
    public Double step;

    public static class Converter implements JsonConverter<GeneralSettingsCandidate> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public GeneralSettingsCandidate fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }

            GeneralSettingsCandidate generalSettingsCandidate = new GeneralSettingsCandidate();
            // Defaults passed for absent keys: empty strings for the text fields, true for
            // isAvailable, and -1.0 for max, min and step.
            generalSettingsCandidate.title = JsonUtil.optString(json, "title", "");
            // The JSON key is "titleTextID" with a capital ID while the field is titleTextId, so
            // both spellings must be kept when either is renamed.
            generalSettingsCandidate.titleTextId = JsonUtil.optString(json, "titleTextID", "");
            generalSettingsCandidate.value = JsonUtil.optString(json, "value", "");
            generalSettingsCandidate.isAvailable = JsonUtil.optBoolean(json, "isAvailable", true);
            generalSettingsCandidate.max = JsonUtil.optDouble(json, "max", -1.0d);
            generalSettingsCandidate.min = JsonUtil.optDouble(json, "min", -1.0d);
            generalSettingsCandidate.step = JsonUtil.optDouble(json, "step", -1.0d);

            return generalSettingsCandidate;
        }

        @Override
        public JSONObject toJson(GeneralSettingsCandidate object) {
            if (object == null) {
                return null;
            }
            
            JSONObject json = new JSONObject();
            // The string fields are written with putOptionalString, while the Boolean and Double
            // fields go through putBoolean and putDouble.
            JsonUtil.putOptionalString(json, "title", object.title);
            JsonUtil.putOptionalString(json, "titleTextID", object.titleTextId);
            JsonUtil.putOptionalString(json, "value", object.value);
            JsonUtil.putBoolean(json, "isAvailable", object.isAvailable);
            JsonUtil.putDouble(json, "max", object.max);
            JsonUtil.putDouble(json, "min", object.min);
            JsonUtil.putDouble(json, "step", object.step);

            return json;
        }
    }
}
