/*
 * Pairs a sound target with a value as plain strings and converts them to and from a JSONObject
 * through a shared Converter INSTANCE created once in a static initializer.
 */
package com.draratro.scalar.webapi.service.audio.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class SoundSettingsValue
{
    public String target;
    public String value;

    public static class Converter implements JsonConverter<SoundSettingsValue>
    {
        public static final Converter INSTANCE;

        @Override
        public SoundSettingsValue fromJson(JSONObject object)
        {
            if (object == null) {
                return null;
            }
            SoundSettingsValue s = new SoundSettingsValue();
            // Both keys are read with getString, which takes no fallback, so neither is treated as
            // optional; target uses the same key name as SoundSettings and SoundTarget.
            s.target = JsonUtil.getString(object, "target");
            s.value = JsonUtil.getString(object, "value");
            return s;
        }

        @Override
        public JSONObject toJson(SoundSettingsValue s)
        {
            if (s == null) {
                return null;
            }
            JSONObject object = new JSONObject();
            // Writes the two keys with putString, the counterpart of the required reads above.
            JsonUtil.putString(object, "target", s.target);
            JsonUtil.putString(object, "value", s.value);
            return object;
        }

        static {
            INSTANCE = new Converter();
        }
    }
}
