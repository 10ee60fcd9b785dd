/*
 * Wraps a single target string and converts it to and from JSON through a shared Converter.
 */
package com.draratro.scalar.webapi.service.audio.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class SoundTarget
{
    public String target;

    public static class Converter implements JsonConverter<SoundTarget>
    {
        public static final Converter INSTANCE;

        @Override
        public SoundTarget fromJson(JSONObject object)
        {
            if (object == null) {
                return null;
            }
            SoundTarget s = new SoundTarget();
            // Here target is optional and falls back to an empty string, whereas SoundSettings and
            // SoundSettingsValue read the same key with getString.
            s.target = JsonUtil.optString(object, "target", "");
            return s;
        }

        @Override
        public JSONObject toJson(SoundTarget s)
        {
            if (s == null) {
                return null;
            }
            JSONObject object = new JSONObject();
            // Written with putOptString to mirror the optional read in fromJson.
            JsonUtil.putOptString(object, "target", s.target);
            return object;
        }

        static {
            INSTANCE = new Converter();
        }
    }
}
