package com.draratro.mexi.webapi;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

import java.util.List;

/**
 * One setting as a getter of the general settings returns it: its target, the current value,
 * whether it can be changed now, the id of its title text and the candidates to choose from.
 */
public class GeneralSettingsInfo {
    public String target;
    public String currentValue;
    public Boolean isAvailable;
    public String titleTextId;
    public GeneralSettingsCandidate[] candidate;

    public static class Converter implements JsonConverter<GeneralSettingsInfo> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public GeneralSettingsInfo fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }

            GeneralSettingsInfo generalSettingsInfo = new GeneralSettingsInfo();
            // target is required; the rest may be missing: strings read as "", isAvailable as
            // true, and a missing candidate array leaves the field null.
            generalSettingsInfo.target = JsonUtil.getString(json, "target");
            generalSettingsInfo.currentValue = JsonUtil.optString(json, "currentValue", "");
            generalSettingsInfo.isAvailable = JsonUtil.optBoolean(json, "isAvailable", true);
            // The JSON key is titleTextID, as in GeneralSettingsCandidate.
            generalSettingsInfo.titleTextId = JsonUtil.optString(json, "titleTextID", "");
            List<GeneralSettingsCandidate> list = JsonUtil.fromJsonArray(
                    JsonUtil.optArray(json, "candidate", null), GeneralSettingsCandidate.Converter.INSTANCE);
            generalSettingsInfo.candidate = (list == null ? null
                    : list.toArray(new GeneralSettingsCandidate[list.size()]));

            return generalSettingsInfo;
        }

        @Override
        public JSONObject toJson(GeneralSettingsInfo object) {
            if (object == null) {
                return null;
            }

            JSONObject json = new JSONObject();
            JsonUtil.putString(json, "target", object.target);
            JsonUtil.putOptionalString(json, "currentValue", object.currentValue);
            JsonUtil.putOptBoolean(json, "isAvailable", object.isAvailable);
            JsonUtil.putOptionalString(json, "titleTextID", object.titleTextId);
            JsonUtil.putOptionalArray(json, "candidate",
                    JsonUtil.toJsonArray(object.candidate, GeneralSettingsCandidate.Converter.INSTANCE));

            return json;
        }
    }
}
