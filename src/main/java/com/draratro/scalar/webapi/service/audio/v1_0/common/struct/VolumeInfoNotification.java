/*
 * Carries the output, volume level and mute state of a volume notification and converts them to
 * and from JSON through a shared Converter. VolumeInformationHandler receives instances of this
 * class.
 */
package com.draratro.scalar.webapi.service.audio.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class VolumeInfoNotification
{
    public String output;
    public Integer volume;
    public String mute;

    public static class Converter implements JsonConverter<VolumeInfoNotification>
    {
        public static final Converter INSTANCE;

        @Override
        public VolumeInfoNotification fromJson(JSONObject object)
        {
            if (object == null) {
                return null;
            }
            VolumeInfoNotification s = new VolumeInfoNotification();
            s.output = JsonUtil.optString(object, "output", "");
            // volume falls back to -1, so a missing volume can be told apart from a level of 0.
            // output and mute fall back to empty strings, and mute is a string, not a Boolean.
            s.volume = JsonUtil.optInt(object, "volume", -1);
            s.mute = JsonUtil.optString(object, "mute", "");
            return s;
        }

        @Override
        public JSONObject toJson(VolumeInfoNotification s)
        {
            if (s == null) {
                return null;
            }
            JSONObject object = new JSONObject();
            JsonUtil.putOptString(object, "output", s.output);
            // Each field goes through an opt put helper, matching the opt reads in fromJson.
            JsonUtil.putOptInt(object, "volume", s.volume);
            JsonUtil.putOptString(object, "mute", s.mute);
            return object;
        }

        static {
            INSTANCE = new Converter();
        }
    }
}
