/*
 * Holds one audio track's description and, through its nested Converter, maps it to and from a
 * JSONObject key by key. Content's converter uses the shared INSTANCE to read and write its
 * audioInfo array, and null input yields null in both directions.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_4.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class AudioInfo
{
    public String bitrate;
    public String channel;
    public String codec;
    public String format;
    public String frequency;
    public String quantifyingBitNum;
    /**
     * The only Integer field, read with optInt and written with putOptInt; every other field here,
     * isSelected and isHiRes included, is a String.
     */
    public Integer audioIndex;
    public String language;
    public String mode;
    public String isSelected;
    public String isHiRes;
    
    public static class Converter implements JsonConverter<AudioInfo>
    {
        /**
         * Converter has no fields, so this one instance is shared by every caller, Content's
         * converter included.
         */
        public static final Converter INSTANCE;
        
        static {
            INSTANCE = new Converter();
        }
        
        /**
         * A null AudioInfo yields null. The keys written here must match the keys read in fromJson, or a
         * field is lost on a round trip.
         */
        @Override
        public JSONObject toJson(final AudioInfo audioInfo) {
            if (audioInfo == null) {
                return null;
            }
            final JSONObject jsonObject = new JSONObject();
            JsonUtil.putOptString(jsonObject, "codec", audioInfo.codec);
            JsonUtil.putOptString(jsonObject, "format", audioInfo.format);
            JsonUtil.putOptString(jsonObject, "frequency", audioInfo.frequency);
            JsonUtil.putOptString(jsonObject, "bitrate", audioInfo.bitrate);
            JsonUtil.putOptString(jsonObject, "channel", audioInfo.channel);
            JsonUtil.putOptString(jsonObject, "quantifyingBitNum", audioInfo.quantifyingBitNum);
            JsonUtil.putOptInt(jsonObject, "audioIndex", audioInfo.audioIndex);
            JsonUtil.putOptString(jsonObject, "language", audioInfo.language);
            JsonUtil.putOptString(jsonObject, "mode", audioInfo.mode);
            JsonUtil.putOptString(jsonObject, "isSelected", audioInfo.isSelected);
            JsonUtil.putOptString(jsonObject, "isHiRes", audioInfo.isHiRes);
            return jsonObject;
        }
        
        @Override
        public AudioInfo fromJson(final JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            // codec, frequency and channel pass "" as the last argument to optString, while
            // format, bitrate, quantifyingBitNum, language, mode, isSelected and isHiRes pass
            // null, so the same absent key can end as "" in one field and null in another.
            final AudioInfo audioInfo = new AudioInfo();
            audioInfo.codec = JsonUtil.optString(jsonObject, "codec", "");
            audioInfo.format = JsonUtil.optString(jsonObject, "format", null);
            audioInfo.frequency = JsonUtil.optString(jsonObject, "frequency", "");
            audioInfo.bitrate = JsonUtil.optString(jsonObject, "bitrate", null);
            audioInfo.channel = JsonUtil.optString(jsonObject, "channel", "");
            audioInfo.quantifyingBitNum = JsonUtil.optString(jsonObject, "quantifyingBitNum", null);
            // audioIndex passes -1 to optInt; changing it changes what fromJson produces for the
            // same JSON.
            audioInfo.audioIndex = JsonUtil.optInt(jsonObject, "audioIndex", -1);
            audioInfo.language = JsonUtil.optString(jsonObject, "language", null);
            audioInfo.mode = JsonUtil.optString(jsonObject, "mode", null);
            audioInfo.isSelected = JsonUtil.optString(jsonObject, "isSelected", null);
            audioInfo.isHiRes = JsonUtil.optString(jsonObject, "isHiRes", null);
            return audioInfo;
        }
    }
}
