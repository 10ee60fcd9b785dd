/*
 * Holds one selectable option of a sound setting: a title, a value and an availability flag. It
 * converts that option to and from JSON through a shared Converter, which SoundSettings.Converter
 * applies to each element of its candidate array.
 */
package com.draratro.scalar.webapi.service.audio.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class Candidate
{
    public String title;
    public String value;
    public Boolean isAvailable;

    public static class Converter implements JsonConverter<Candidate>
    {
        public static final Converter INSTANCE;

        @Override
        public Candidate fromJson(JSONObject object)
        {
            if (object == null) {
                return null;
            }
            Candidate s = new Candidate();
            // All three fields use the get helpers with no fallback, so fromJson treats each key
            // as required, unlike most structs here.
            s.title = JsonUtil.getString(object, "title");
            s.value = JsonUtil.getString(object, "value");
            s.isAvailable = JsonUtil.getBoolean(object, "isAvailable");
            return s;
        }

        @Override
        public JSONObject toJson(Candidate s)
        {
            if (s == null) {
                return null;
            }
            JSONObject object = new JSONObject();
            // Writes with putString and putBoolean, the counterparts of the required reads, under
            // the same keys.
            JsonUtil.putString(object, "title", s.title);
            JsonUtil.putString(object, "value", s.value);
            JsonUtil.putBoolean(object, "isAvailable", s.isAvailable);
            return object;
        }

        static {
            INSTANCE = new Converter();
        }
    }
}
