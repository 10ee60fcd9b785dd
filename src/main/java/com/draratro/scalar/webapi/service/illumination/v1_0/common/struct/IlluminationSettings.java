/*
 * Describes one illumination target with its current value and its list of selectable candidates,
 * and converts it to and from a JSONObject. The candidate list travels under the JSON key
 * "candidate", and each element is handled by Candidate.Converter, so any change to Candidate's
 * keys also changes the shape produced here.
 */
package com.draratro.scalar.webapi.service.illumination.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class IlluminationSettings {
    /**
     * Maps to the singular JSON key "candidate", and stays null when JsonUtil.fromJsonArray
     * returns null.
     */
    public Candidate[] candidates;
    public String currentValue;
    public String target;

    public static class Converter implements JsonConverter<IlluminationSettings> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public IlluminationSettings fromJson(JSONObject obj) {
            Candidate[] candidateArr = null;
            if (obj == null) {
                return null;
            }
            IlluminationSettings illuminationSettings = new IlluminationSettings();
            illuminationSettings.target = JsonUtil.getString(obj, "target");
            illuminationSettings.currentValue = JsonUtil.getString(obj, "currentValue");
            List<Candidate> list = JsonUtil.fromJsonArray(JsonUtil.getArray(obj, "candidate"), Candidate.Converter.INSTANCE);
            if (list != null) {
                // Copies the list into an array of the same size; for example, three parsed
                // entries give a three-element array.
                candidateArr = list.toArray(new Candidate[list.size()]);
            }
            illuminationSettings.candidates = candidateArr;
            return illuminationSettings;
        }

        @Override
        public JSONObject toJson(IlluminationSettings illuminationSettings) {
            if (illuminationSettings == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.putString(obj, "target", illuminationSettings.target);
            JsonUtil.putString(obj, "currentValue", illuminationSettings.currentValue);
            // Written with putArray, while Children writes its nested array with putOptArray.
            JsonUtil.putArray(obj, "candidate", JsonUtil.toJsonArray(illuminationSettings.candidates, Candidate.Converter.INSTANCE));
            return obj;
        }
    }
}
