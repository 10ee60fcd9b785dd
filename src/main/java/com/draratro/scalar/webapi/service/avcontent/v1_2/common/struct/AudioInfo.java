/*
 * Holds audio stream details as three strings (codec, frequency, channel) and converts them to and
 * from a JSON object through the shared CONVERTER. Every key is optional: reads pass "" as the
 * default, and writes use putOptionalString. A null argument to either method returns null.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class AudioInfo {
    public String channel;
    public String codec;
    public String frequency;

    public static class Converter implements JsonConverter<AudioInfo> {
        public static final Converter CONVERTER = new Converter();

        @Override
        public AudioInfo fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            AudioInfo audioInfo = new AudioInfo();
            // The keys are read in the order codec, frequency, channel, the same order toJson
            // writes them.
            audioInfo.codec = JsonUtil.optString(jsonObject, "codec", "");
            audioInfo.frequency = JsonUtil.optString(jsonObject, "frequency", "");
            audioInfo.channel = JsonUtil.optString(jsonObject, "channel", "");
            return audioInfo;
        }

        @Override
        public JSONObject toJson(AudioInfo audioInfo) {
            if (audioInfo == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            // All three values go through putOptionalString, matching the optional reads in
            // fromJson.
            JsonUtil.putOptionalString(json, "codec", audioInfo.codec);
            JsonUtil.putOptionalString(json, "frequency", audioInfo.frequency);
            JsonUtil.putOptionalString(json, "channel", audioInfo.channel);
            return json;
        }
    }
}
