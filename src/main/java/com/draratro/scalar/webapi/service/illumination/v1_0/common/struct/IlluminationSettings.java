package com.draratro.scalar.webapi.service.illumination.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * Settings for one target, with its candidate list parsed through Candidate.Converter.
 */
public class IlluminationSettings {
    public Candidate[] candidates;
    public String currentValue;
    public String target;

    public static class Converter implements JsonConverter<IlluminationSettings> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public IlluminationSettings b(JSONObject obj) {
            // This stays null when no list is produced, so candidates is null rather than an empty
            // array.
            Candidate[] candidateArr = null;
            if (obj == null) {
                return null;
            }
            IlluminationSettings illuminationSettings = new IlluminationSettings();
            illuminationSettings.target = JsonUtil.p(obj, "target");
            illuminationSettings.currentValue = JsonUtil.p(obj, "currentValue");
            // The JSON key is the singular "candidate", though the field is named candidates.
            List<Candidate> list = JsonUtil.a(JsonUtil.c(obj, "candidate"), Candidate.Converter.INSTANCE);
            if (list != null) {
                candidateArr = (Candidate[]) list.toArray(new Candidate[list.size()]);
            }
            illuminationSettings.candidates = candidateArr;
            return illuminationSettings;
        }

        @Override
        public JSONObject a(IlluminationSettings illuminationSettings) {
            if (illuminationSettings == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.L(obj, "target", illuminationSettings.target);
            JsonUtil.L(obj, "currentValue", illuminationSettings.currentValue);
            // This is written back under the same singular key, so a round trip keeps it.
            JsonUtil.M(obj, "candidate", JsonUtil.P(illuminationSettings.candidates, Candidate.Converter.INSTANCE));
            return obj;
        }
    }
}
