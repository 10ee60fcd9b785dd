package com.draratro.scalar.webapi.service.avcontent.v1_4.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

/**
 * Audio track entry in Content.audioInfo. Every field is a reference type, including the flags
 * isSelected and isHiRes, which are strings rather than Booleans.
 */
public class AudioInfo
{
    public String bitrate;
    public String channel;
    public String codec;
    public String format;
    public String frequency;
    public String quantifyingBitNum;
    public Integer audioIndex;
    public String language;
    public String mode;
    public String isSelected;
    public String isHiRes;
    
    /**
     * Has no fields, so the single INSTANCE serves every call. Content's converter uses it for its
     * audioInfo array.
     */
    public static class Converter implements JsonConverter<AudioInfo>
    {
        public static final Converter INSTANCE;
        
        static {
            INSTANCE = new Converter();
        }
        
        /**
         * A null AudioInfo yields null. The keys written here must match the keys read in b, or a
         * field is lost on a round trip.
         */
        @Override
        public JSONObject a(final AudioInfo audioInfo) {
            if (audioInfo == null) {
                return null;
            }
            final JSONObject jsonObject = new JSONObject();
            JsonUtil.F(jsonObject, "codec", audioInfo.codec);
            JsonUtil.F(jsonObject, "format", audioInfo.format);
            JsonUtil.F(jsonObject, "frequency", audioInfo.frequency);
            JsonUtil.F(jsonObject, "bitrate", audioInfo.bitrate);
            JsonUtil.F(jsonObject, "channel", audioInfo.channel);
            JsonUtil.F(jsonObject, "quantifyingBitNum", audioInfo.quantifyingBitNum);
            JsonUtil.E(jsonObject, "audioIndex", audioInfo.audioIndex);
            JsonUtil.F(jsonObject, "language", audioInfo.language);
            JsonUtil.F(jsonObject, "mode", audioInfo.mode);
            JsonUtil.F(jsonObject, "isSelected", audioInfo.isSelected);
            JsonUtil.F(jsonObject, "isHiRes", audioInfo.isHiRes);
            return jsonObject;
        }
        
        /**
         * A null object yields null. The last argument differs by field: "" for codec, frequency
         * and channel; null for the other strings; -1 for audioIndex. Keep these when adding or
         * renaming keys.
         */
        @Override
        public AudioInfo b(final JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            final AudioInfo audioInfo = new AudioInfo();
            audioInfo.codec = JsonUtil.q(jsonObject, "codec", "");
            audioInfo.format = JsonUtil.q(jsonObject, "format", null);
            audioInfo.frequency = JsonUtil.q(jsonObject, "frequency", "");
            audioInfo.bitrate = JsonUtil.q(jsonObject, "bitrate", null);
            audioInfo.channel = JsonUtil.q(jsonObject, "channel", "");
            audioInfo.quantifyingBitNum = JsonUtil.q(jsonObject, "quantifyingBitNum", null);
            audioInfo.audioIndex = JsonUtil.k(jsonObject, "audioIndex", -1);
            audioInfo.language = JsonUtil.q(jsonObject, "language", null);
            audioInfo.mode = JsonUtil.q(jsonObject, "mode", null);
            audioInfo.isSelected = JsonUtil.q(jsonObject, "isSelected", null);
            audioInfo.isHiRes = JsonUtil.q(jsonObject, "isHiRes", null);
            return audioInfo;
        }
    }
}
