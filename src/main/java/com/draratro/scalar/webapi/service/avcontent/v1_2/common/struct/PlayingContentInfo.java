/*
 * Holds one playing-content record as public mutable fields and converts it to and from a JSON
 * object. Converter.fromJson reads each key into its field, using the default passed to the
 * JsonUtil opt call, and hands nested objects and the audio array to the converters of StateInfo,
 * DabInfo, AudioInfo, ContentInfoPlaying, the v1_0 MediaInfo and VideoInfo. Converter.toJson
 * writes the same 46 keys in the same order, so a key renamed in one method must be renamed in the
 * other. Both methods return null for null input, and nested converters are called the same way.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * One playing-content record. Fields are public and mutable, filled by Converter.b or set directly
 * before Converter.toJson writes them out.
 */
public class PlayingContentInfo {
    public String albumName;

    public String applicationName;

    public String artist;

    public String bivlAssetId;

    public String bivlProvider;

    public String bivlServiceId;

    public String broadcastFreqBand;

    /**
     * broadcastFreq gets a default of -1 from fromJson, while its companion broadcastFreqBand gets
     * an empty string.
     */
    public Integer broadcastFreq;

    public String channelName;

    public Integer chapterCount;

    public Integer chapterIndex;

    public String contentKind;

    public String dispNum;

    /**
     * Duration is kept in two separate fields, milliseconds here and seconds in durationSec;
     * neither is computed from the other. fromJson gives both a default of -1, while the position
     * pair defaults to 0.
     */
    public Integer durationMsec;

    public Double durationSec;

    public String fileNo;

    /**
     * fromJson passes null as the default for this array, so code reading genre has to allow a
     * null array.
     */
    public String[] genre;

    public String mediaType;

    public String output;

    public String parentUri;

    public String playSpeed;

    public Integer playSpeedStep;

    public String playlistName;

    public String podcastName;

    /**
     * Position, like duration, exists in two units that are read and written separately, each
     * defaulting to 0 in fromJson.
     */
    public Integer positionMsec;

    public Double positionSec;

    public String programTitle;

    public Integer programNum;

    public String repeatType;

    public String service;

    public String source;

    public String sourceLabel;

    public String startDateTime;

    public Integer subtitleIndex;

    public String title;

    public Integer totalCount;

    public String tripletStr;

    public String uri;

    /**
     * Read and written under its own key, next to dispNum; both default to an empty string.
     */
    public String originalDispNum;

    public Integer index;

    public ContentInfoPlaying content;

    /**
     * Fully qualified because this is the v1_0 MediaInfo type, not a class of this package; both
     * converter methods use the same qualified converter.
     */
    public com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.MediaInfo mediaInfo;

    public DabInfo dabInfo;

    /**
     * Stored as an array, although fromJson builds it from the List that JsonUtil.fromJsonArray
     * returns.
     */
    public AudioInfo[] audioInfo;

    public VideoInfo videoInfo;

    public StateInfo stateInfo;

    /**
     * Holds no state, so the shared INSTANCE can serve every caller; fromJson and toJson must stay
     * paired key for key.
     */
    public static class Converter implements JsonConverter<PlayingContentInfo> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public PlayingContentInfo fromJson(JSONObject json) {
            // Returning null for null input lets callers pass an optObject result that fell back
            // to null straight in, as this method does for its own nested objects.
            if (json == null) return null;
            PlayingContentInfo struct = new PlayingContentInfo();
            // uri is the only key here read with getString and no default; every other key goes
            // through an opt call.
            struct.uri = JsonUtil.getString(json, "uri");
            // Defaults differ by field: source and most strings fall back to an empty string,
            // while sourceLabel, title, artist, albumName, channelName, playlistName, podcastName
            // and applicationName fall back to null.
            struct.source = JsonUtil.optString(json, "source", "");
            struct.sourceLabel = JsonUtil.optString(json, "sourceLabel", null);
            struct.title = JsonUtil.optString(json, "title", null);
            struct.output = JsonUtil.optString(json, "output", "");
            // If stateInfo is missing, optObject returns its null default, StateInfo's converter
            // returns null, and the field stays null.
            struct.stateInfo = StateInfo.Converter.INSTANCE.fromJson(JsonUtil.optObject(json, "stateInfo", null));
            struct.positionSec = JsonUtil.optDouble(json, "positionSec", 0D);
            struct.positionMsec = JsonUtil.optInt(json, "positionMsec", 0);
            struct.durationSec = JsonUtil.optDouble(json, "durationSec", -1D);
            struct.durationMsec = JsonUtil.optInt(json, "durationMsec", -1);
            struct.playSpeedStep = JsonUtil.optInt(json, "playSpeedStep", 0);
            // repeatType falls back to the string "off", and playSpeed below to the string "1.0",
            // not to a number.
            struct.repeatType = JsonUtil.optString(json, "repeatType", "off");
            struct.dispNum = JsonUtil.optString(json, "dispNum", "");
            struct.originalDispNum = JsonUtil.optString(json, "originalDispNum", "");
            struct.tripletStr = JsonUtil.optString(json, "tripletStr", "");
            struct.programNum = JsonUtil.optInt(json, "programNum", -1);
            struct.programTitle = JsonUtil.optString(json, "programTitle", "");
            struct.startDateTime = JsonUtil.optString(json, "startDateTime", "");
            struct.mediaType = JsonUtil.optString(json, "mediaType", "");
            struct.playSpeed = JsonUtil.optString(json, "playSpeed", "1.0");
            // The three bivl keys use underscores in JSON while the fields use camel case; toJson
            // writes the same underscore keys.
            struct.bivlServiceId = JsonUtil.optString(json, "bivl_serviceId", "");
            struct.bivlAssetId = JsonUtil.optString(json, "bivl_assetId", "");
            struct.bivlProvider = JsonUtil.optString(json, "bivl_provider", "");
            struct.chapterIndex = JsonUtil.optInt(json, "chapterIndex", 0);
            struct.chapterCount = JsonUtil.optInt(json, "chapterCount", 0);
            struct.subtitleIndex = JsonUtil.optInt(json, "subtitleIndex", 0);
            struct.artist = JsonUtil.optString(json, "artist", null);
            struct.genre = JsonUtil.optStringArray(json, "genre", null);
            struct.albumName = JsonUtil.optString(json, "albumName", null);
            struct.contentKind = JsonUtil.optString(json, "contentKind", "");
            struct.fileNo = JsonUtil.optString(json, "fileNo", "");
            struct.channelName = JsonUtil.optString(json, "channelName", null);
            struct.playlistName = JsonUtil.optString(json, "playlistName", null);
            struct.podcastName = JsonUtil.optString(json, "podcastName", null);
            struct.totalCount = JsonUtil.optInt(json, "totalCount", -1);
            struct.broadcastFreq = JsonUtil.optInt(json, "broadcastFreq", -1);
            struct.broadcastFreqBand = JsonUtil.optString(json, "broadcastFreqBand", "");
            struct.dabInfo = DabInfo.Converter.CONVERTER.fromJson(JsonUtil.optObject(json, "dabInfo", null));
            // fromJsonArray is given the array or the null default; its List result is turned into
            // an array on the next line.
            List<AudioInfo> audioInfos = JsonUtil.fromJsonArray(JsonUtil.optArray(json, "audioInfo", null), AudioInfo.Converter.CONVERTER);
            // A null list stays null; otherwise, for example, a list of three AudioInfo entries
            // becomes a presized AudioInfo[3] in the same order.
            struct.audioInfo = audioInfos == null ? null : audioInfos.toArray(new AudioInfo[audioInfos.size()]);
            struct.parentUri = JsonUtil.optString(json, "parentUri", "");
            struct.content = ContentInfoPlaying.Converter.CONVERTER.fromJson(JsonUtil.optObject(json, "content", null));
            struct.mediaInfo = com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.MediaInfo.Converter.INSTANCE
                    .fromJson(JsonUtil.optObject(json, "mediaInfo", null));
            struct.service = JsonUtil.optString(json, "service", "");
            struct.index = JsonUtil.optInt(json, "index", 0);
            struct.videoInfo = VideoInfo.Converter.INSTANCE.fromJson(JsonUtil.optObject(json, "videoInfo", null));
            struct.applicationName = JsonUtil.optString(json, "applicationName", null);
            return struct;
        }

        @Override
        public JSONObject toJson(PlayingContentInfo struct) {
            // A null struct gives null, matching fromJson, so nested toJson calls below can take
            // null fields.
            if (struct == null) return null;
            JSONObject json = new JSONObject();
            // uri is written with a different call from the other strings, pairing with its
            // two-argument read in fromJson.
            JsonUtil.putString(json, "uri", struct.uri);
            JsonUtil.putOptString(json, "source", struct.source);
            JsonUtil.putOptString(json, "sourceLabel", struct.sourceLabel);
            JsonUtil.putOptString(json, "title", struct.title);
            JsonUtil.putOptString(json, "output", struct.output);
            JsonUtil.putOptObject(
                    json, "stateInfo",
                    StateInfo.Converter.INSTANCE.toJson(struct.stateInfo));
            JsonUtil.putDouble(json, "positionSec", struct.positionSec);
            JsonUtil.putOptInt(json, "positionMsec", struct.positionMsec);
            JsonUtil.putDouble(json, "durationSec", struct.durationSec);
            JsonUtil.putOptInt(json, "durationMsec", struct.durationMsec);
            JsonUtil.putOptInt(json, "playSpeedStep", struct.playSpeedStep);
            JsonUtil.putOptString(json, "repeatType", struct.repeatType);
            JsonUtil.putOptString(json, "dispNum", struct.dispNum);
            JsonUtil.putOptString(json, "originalDispNum", struct.originalDispNum);
            JsonUtil.putOptString(json, "tripletStr", struct.tripletStr);
            JsonUtil.putOptInt(json, "programNum", struct.programNum);
            JsonUtil.putOptString(json, "programTitle", struct.programTitle);
            JsonUtil.putOptString(json, "startDateTime", struct.startDateTime);
            JsonUtil.putOptString(json, "mediaType", struct.mediaType);
            JsonUtil.putOptString(json, "playSpeed", struct.playSpeed);
            JsonUtil.putOptString(json, "bivl_serviceId", struct.bivlServiceId);
            JsonUtil.putOptString(json, "bivl_assetId", struct.bivlAssetId);
            JsonUtil.putOptString(json, "bivl_provider", struct.bivlProvider);
            JsonUtil.putOptInt(json, "chapterIndex", struct.chapterIndex);
            JsonUtil.putOptInt(json, "chapterCount", struct.chapterCount);
            JsonUtil.putOptInt(json, "subtitleIndex", struct.subtitleIndex);
            JsonUtil.putOptString(json, "artist", struct.artist);
            JsonUtil.putOptStringArray(json, "genre", struct.genre);
            JsonUtil.putOptString(json, "albumName", struct.albumName);
            JsonUtil.putOptString(json, "contentKind", struct.contentKind);
            JsonUtil.putOptString(json, "fileNo", struct.fileNo);
            JsonUtil.putOptString(json, "channelName", struct.channelName);
            JsonUtil.putOptString(json, "playlistName", struct.playlistName);
            JsonUtil.putOptString(json, "podcastName", struct.podcastName);
            JsonUtil.putOptInt(json, "totalCount", struct.totalCount);
            JsonUtil.putOptInt(json, "broadcastFreq", struct.broadcastFreq);
            JsonUtil.putOptString(json, "broadcastFreqBand", struct.broadcastFreqBand);
            JsonUtil.putOptObject(
                    json, "dabInfo",
                    DabInfo.Converter.CONVERTER.toJson(struct.dabInfo));
            // The audioInfo array is first turned into a JSON array with the AudioInfo converter,
            // then stored under the "audioInfo" key.
            JsonUtil.putOptArray(
                    json, "audioInfo",
                    JsonUtil.toJsonArray(struct.audioInfo, AudioInfo.Converter.CONVERTER));
            JsonUtil.putOptString(json, "parentUri", struct.parentUri);
            JsonUtil.putOptObject(
                    json, "content",
                    ContentInfoPlaying.Converter.CONVERTER.toJson(struct.content));
            JsonUtil.putOptObject(json, "mediaInfo",
                    com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.MediaInfo.Converter.INSTANCE.toJson(struct.mediaInfo));
            JsonUtil.putOptString(json, "service", struct.service);
            JsonUtil.putOptInt(json, "index", struct.index);
            JsonUtil.putOptObject(
                    json, "videoInfo",
                    VideoInfo.Converter.INSTANCE.toJson(struct.videoInfo));
            JsonUtil.putOptString(json, "applicationName", struct.applicationName);
            // Every key written here is one that fromJson reads, in the same order.
            return json;
        }
    }

}
