/*
 * Describes the audio track of playing content as codec, frequency and channel strings, and
 * converts it to and from a JSONObject through a stateless shared Converter.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class AudioInfo {

    /**
     * Audio codec
     */
    public String codec;

    /**
     * Audio frequency
     */
    public String frequency;

    /**
     * Sound channel
     */
    public String channel;

    public static class Converter implements JsonConverter<AudioInfo> {
        public static final Converter INSTANCE = new Converter();

        public Converter() {
        }

        @Override
        public AudioInfo fromJson(JSONObject jsonObject) {
            // A null object gives null, not an AudioInfo with empty fields.
            if(jsonObject == null) {
                return null;
            }

            AudioInfo obj = new AudioInfo();
            // All three fields are read with an empty-string fallback, so parsing an empty JSON
            // object {} gives an AudioInfo whose codec, frequency and channel are all "".
            obj.codec = JsonUtil.optString(jsonObject, "codec", "");
            obj.frequency = JsonUtil.optString(jsonObject, "frequency", "");
            obj.channel = JsonUtil.optString(jsonObject, "channel", "");
            return obj;
        }

        @Override
        public JSONObject toJson(AudioInfo obj) {
            if(obj == null) {
                return null;
            }

            JSONObject jsonObject = new JSONObject();
            // Each field is written through the optional writer, matching the way fromJson reads
            // them.
            JsonUtil.putOptString(jsonObject, "codec", obj.codec);
            JsonUtil.putOptString(jsonObject, "frequency", obj.frequency);
            JsonUtil.putOptString(jsonObject, "channel", obj.channel);
            return jsonObject;
        }
    }
}
