/*
 * Carries an array of GeneralSettings under the JSON key "settings" and hands each element's
 * conversion to GeneralSettings.Converter. Null input gives null output in both directions.
 */
package com.draratro.mexi.webapi;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class GeneralSettingsValue {
    public GeneralSettings[] settings;

    public static class Converter implements JsonConverter<GeneralSettingsValue> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public GeneralSettingsValue fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }

            GeneralSettingsValue generalSettingsValue = new GeneralSettingsValue();
            // The array is read with getArray, not optArray. A null list leaves the field null
            // instead of empty; otherwise the array takes the list's size, so two JSON entries
            // give two elements.
            List<GeneralSettings> generalSettingsList = JsonUtil.fromJsonArray(JsonUtil.getArray(json, "settings"), GeneralSettings.Converter.INSTANCE);
            generalSettingsValue.settings = generalSettingsList == null ? null : generalSettingsList.toArray(new GeneralSettings[generalSettingsList.size()]);

            return generalSettingsValue;
        }

        @Override
        public JSONObject toJson(GeneralSettingsValue object) {
            if (object == null) {
                return null;
            }
            
            JSONObject json = new JSONObject();
            JsonUtil.putArray(json, "settings", JsonUtil.toJsonArray(object.settings, GeneralSettings.Converter.INSTANCE));

            return json;
        }
    }
}
