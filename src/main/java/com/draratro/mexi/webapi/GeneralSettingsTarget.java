/*
 * Wraps a single target string and converts it to and from a JSON object with one "target" key,
 * mapping null to null in both directions.
 */
package com.draratro.mexi.webapi;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class GeneralSettingsTarget {
    public String target;

    public static class Converter implements JsonConverter<GeneralSettingsTarget> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public GeneralSettingsTarget fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }

            GeneralSettingsTarget generalSettingsTarget = new GeneralSettingsTarget();
            // The empty string is passed as the fallback for an absent "target" key, and on output
            // the field goes through putOptionalString.
            generalSettingsTarget.target = JsonUtil.optString(json, "target", "");

            return generalSettingsTarget;
        }

        @Override
        public JSONObject toJson(GeneralSettingsTarget object) {
            if (object == null) {
                return null;
            }
            
            JSONObject json = new JSONObject();
            JsonUtil.putOptionalString(json, "target", object.target);

            return json;
        }
    }
}
