/*
 * Groups a target, its current value and the candidates it may take, and maps them to and from
 * JSON with a shared Converter. Parsing reads the "candidate" array and turns each element into a
 * Candidate through Candidate.Converter, and toJson rebuilds that array with the same converter.
 * GetSoundSettingsCallback receives an array of these objects.
 */
package com.draratro.scalar.webapi.service.audio.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class SoundSettings
{
    public String target;
    public String currentValue;
    public Candidate[] candidates;

    public static class Converter implements JsonConverter<SoundSettings>
    {
        public static final Converter INSTANCE;

        @Override
        public SoundSettings fromJson(JSONObject object)
        {
            if (object == null) {
                return null;
            }
            SoundSettings s = new SoundSettings();
            s.target = JsonUtil.getString(object, "target");
            s.currentValue = JsonUtil.getString(object, "currentValue");
            List<Candidate> list;
            // Unlike ApplicationList, the array is fetched with getJSONArray and no fallback, and
            // its key is the singular "candidate" though the field name is plural.
            list = JsonUtil.fromJsonArray(JsonUtil.getJSONArray(object, "candidate"), Candidate.Converter.INSTANCE);
            // If the converted list is null the field stays null; otherwise toArray copies it into
            // a presized Candidate array in list order.
            s.candidates = ((list != null) ? list.toArray(
                    new Candidate[list.size()]) : null);
            return s;
        }

        @Override
        public JSONObject toJson(SoundSettings s)
        {
            if (s == null) {
                return null;
            }
            JSONObject object = new JSONObject();
            JsonUtil.putString(object, "target", s.target);
            JsonUtil.putString(object, "currentValue", s.currentValue);
            // Written with putJSONArray rather than the opt variant, matching the required read in
            // fromJson.
            JsonUtil.putJSONArray(object, "candidate",
                    JsonUtil.toJsonArray(s.candidates, Candidate.Converter.INSTANCE));
            return object;
        }

        static {
            INSTANCE = new Converter();
        }
    }
}
