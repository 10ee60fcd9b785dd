/*
 * Converts the now-playing notification between a flat set of 45 public fields and a JSONObject.
 * fromJson reads every field and toJson writes every field, in the same order and under the same
 * keys. The sub-objects stateInfo, dabInfo, content, mediaInfo and videoInfo go to their own
 * converters' INSTANCE, as do the elements of the audioInfo array. Both methods return null for
 * null input. Several keys differ from their field names, so match the JSON by key, not by field
 * name.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class PlayingContentInfoNotification {
    /**
     * A field added here is not serialized until a matching line is added to both fromJson and
     * toJson.
     */
    public String albumName;
    public AudioInfo[] audioInfos;
    public String artist;
    public Integer broadcastFreq;
    public String broadcastFreqBand;
    public Integer chapterCount;
    public Integer chapterIndex;
    public String channelName;
    public ContentInfo contentInfo;
    public MediaInfo mediaInfo;
    public String contentKind;
    public DabInfo dabInfo;
    public String dispNum;
    public Integer durationMsec;
    public String fileNo;
    public String[] genres;
    public Integer index;
    public String mediaType;
    public Integer parentIndex;
    public String parentUri;
    public Integer playSpeedStep;
    public String playlistName;
    public Integer positionMsec;
    public String originalDispNum;
    public String output;
    public String programTitle;
    public Integer programNum;
    public String repeatType;
    public String service;
    public String source;
    public StateInfo stateInfo;
    public Integer subtitleIndex;
    public String title;
    public String tripletStr;
    public String uri;
    public Integer totalCount;
    public String startDateTime;
    public String sourceLabel;
    public String applicationName;
    public String bivlProvider;
    public String bivlAssetId;
    public String bivlServiceId;
    public VideoInfo videoInfo;
    public String playSpeed;
    public String podcastName;

    public static class Converter implements JsonConverter<PlayingContentInfoNotification> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public PlayingContentInfoNotification fromJson(JSONObject obj) {
            if (obj == null) {
                return null;
            }
            PlayingContentInfoNotification into = new PlayingContentInfoNotification();
            // uri is read with the two-argument getString and written with putString. Nearly every other string
            // field uses the three-argument optString and putOptString. Keep each field's read and write pairing
            // matched.
            into.uri = JsonUtil.getString(obj, "uri");
            // source and output pass "" as the third argument while sourceLabel and title pass
            // null, so code that checks these fields needs to know which of the two each one uses.
            into.source = JsonUtil.optString(obj, "source", "");
            into.sourceLabel = JsonUtil.optString(obj, "sourceLabel", null);
            into.title = JsonUtil.optString(obj, "title", null);
            into.output = JsonUtil.optString(obj, "output", "");
            // optObject is given null, and StateInfo.Converter.fromJson returns null for a null
            // object, so stateInfo is null unless optObject yields an object.
            into.stateInfo = StateInfo.Converter.INSTANCE.fromJson(JsonUtil.optObject(obj, "stateInfo", null));
            // The integer reads split by third argument: positionMsec, playSpeedStep,
            // chapterIndex, chapterCount, subtitleIndex, index and parentIndex pass 0, while
            // durationMsec, programNum, totalCount and broadcastFreq pass -1.
            into.positionMsec = JsonUtil.optInt(obj, "positionMsec", 0);
            into.durationMsec = JsonUtil.optInt(obj, "durationMsec", -1);
            into.playSpeedStep = JsonUtil.optInt(obj, "playSpeedStep", 0);
            // repeatType passes "off", and playSpeed below passes the string "1.0"; playSpeed is
            // kept as a String and is never parsed as a number.
            into.repeatType = JsonUtil.optString(obj, "repeatType", "off");
            into.dispNum = JsonUtil.optString(obj, "dispNum", "");
            into.originalDispNum = JsonUtil.optString(obj, "originalDispNum", "");
            into.tripletStr = JsonUtil.optString(obj, "tripletStr", "");
            into.programNum = JsonUtil.optInt(obj, "programNum", -1);
            into.programTitle = JsonUtil.optString(obj, "programTitle", "");
            into.startDateTime = JsonUtil.optString(obj, "startDateTime", "");
            into.mediaType = JsonUtil.optString(obj, "mediaType", "");
            into.playSpeed = JsonUtil.optString(obj, "playSpeed", "1.0");
            // The three bivl keys use underscores (bivl_serviceId, bivl_assetId, bivl_provider)
            // while the fields are camel case; toJson writes the same underscore keys.
            into.bivlServiceId = JsonUtil.optString(obj, "bivl_serviceId", "");
            into.bivlAssetId = JsonUtil.optString(obj, "bivl_assetId", "");
            into.bivlProvider = JsonUtil.optString(obj, "bivl_provider", "");
            into.chapterIndex = JsonUtil.optInt(obj, "chapterIndex", 0);
            into.chapterCount = JsonUtil.optInt(obj, "chapterCount", 0);
            into.subtitleIndex = JsonUtil.optInt(obj, "subtitleIndex", 0);
            into.artist = JsonUtil.optString(obj, "artist", null);
            // The JSON key is the singular "genre" while the field is genres, and this array read
            // passes null.
            into.genres = JsonUtil.optStringArray(obj, "genre", null);
            into.albumName = JsonUtil.optString(obj, "albumName", null);
            into.contentKind = JsonUtil.optString(obj, "contentKind", "");
            into.fileNo = JsonUtil.optString(obj, "fileNo", "");
            into.channelName = JsonUtil.optString(obj, "channelName", null);
            into.playlistName = JsonUtil.optString(obj, "playlistName", null);
            into.podcastName = JsonUtil.optString(obj, "podcastName", null);
            into.totalCount = JsonUtil.optInt(obj, "totalCount", -1);
            into.broadcastFreq = JsonUtil.optInt(obj, "broadcastFreq", -1);
            into.broadcastFreqBand = JsonUtil.optString(obj, "broadcastFreqBand", "");
            // dabInfo, like the other nested objects, passes null to optObject and relies on the
            // nested converter returning null for a null object.
            into.dabInfo = DabInfo.Converter.INSTANCE.fromJson(JsonUtil.optObject(obj, "dabInfo", null));
            // The key is "audioInfo", and a null list leaves audioInfos null. This read uses d
            // with null and the write uses putOptArray, unlike the getArray and putArray pairing in PlaybackFunction.
            List<AudioInfo> list = JsonUtil.fromJsonArray(JsonUtil.optArray(obj, "audioInfo", null), AudioInfo.Converter.INSTANCE);
            // Converts the list to a presized array, or leaves audioInfos null when the list is
            // null; two AudioInfo entries give a two-element array.
            into.audioInfos = list == null ? null : list.toArray(new AudioInfo[list.size()]);
            into.parentUri = JsonUtil.optString(obj, "parentUri", "");
            // The key is "content", not "contentInfo", and toJson writes under "content" too.
            into.contentInfo = ContentInfo.Converter.INSTANCE.fromJson(JsonUtil.optObject(obj, "content", null));
            into.mediaInfo = MediaInfo.Converter.INSTANCE.fromJson(JsonUtil.optObject(obj, "mediaInfo", null));
            into.service = JsonUtil.optString(obj, "service", "");
            into.index = JsonUtil.optInt(obj, "index", 0);
            into.parentIndex = JsonUtil.optInt(obj, "parentIndex", 0);
            into.videoInfo = VideoInfo.Converter.INSTANCE.fromJson(JsonUtil.optObject(obj, "videoInfo", null));
            into.applicationName = JsonUtil.optString(obj, "applicationName", null);
            return into;
        }

        @Override
        public JSONObject toJson(PlayingContentInfoNotification from) {
            // obj starts null and is built only inside the check, so a null argument returns null,
            // just as the early return in fromJson does.
            JSONObject obj = null;
            if (from != null) {
                obj = new JSONObject();
                JsonUtil.putString(obj, "uri", from.uri);
                JsonUtil.putOptString(obj, "source", from.source);
                JsonUtil.putOptString(obj, "sourceLabel", from.sourceLabel);
                JsonUtil.putOptString(obj, "title", from.title);
                JsonUtil.putOptString(obj, "output", from.output);
                // Each nested converter's toJson returns null for a null field, so putOptObject receives null for
                // any absent sub-object.
                JsonUtil.putOptObject(obj, "stateInfo", StateInfo.Converter.INSTANCE.toJson(from.stateInfo));
                JsonUtil.putOptInt(obj, "positionMsec", from.positionMsec);
                // durationMsec is passed to putOptInt exactly as the field holds it, so a -1 that
                // came from the read goes back out unchanged.
                JsonUtil.putOptInt(obj, "durationMsec", from.durationMsec);
                JsonUtil.putOptInt(obj, "playSpeedStep", from.playSpeedStep);
                JsonUtil.putOptString(obj, "repeatType", from.repeatType);
                JsonUtil.putOptString(obj, "dispNum", from.dispNum);
                JsonUtil.putOptString(obj, "originalDispNum", from.originalDispNum);
                JsonUtil.putOptString(obj, "tripletStr", from.tripletStr);
                JsonUtil.putOptInt(obj, "programNum", from.programNum);
                JsonUtil.putOptString(obj, "programTitle", from.programTitle);
                JsonUtil.putOptString(obj, "startDateTime", from.startDateTime);
                JsonUtil.putOptString(obj, "mediaType", from.mediaType);
                JsonUtil.putOptString(obj, "playSpeed", from.playSpeed);
                JsonUtil.putOptString(obj, "bivl_serviceId", from.bivlServiceId);
                JsonUtil.putOptString(obj, "bivl_assetId", from.bivlAssetId);
                JsonUtil.putOptString(obj, "bivl_provider", from.bivlProvider);
                JsonUtil.putOptInt(obj, "chapterIndex", from.chapterIndex);
                JsonUtil.putOptInt(obj, "chapterCount", from.chapterCount);
                JsonUtil.putOptInt(obj, "subtitleIndex", from.subtitleIndex);
                JsonUtil.putOptString(obj, "artist", from.artist);
                // putOptStringArray writes under "genre", the same singular key that
                // optStringArray reads.
                JsonUtil.putOptStringArray(obj, "genre", from.genres);
                JsonUtil.putOptString(obj, "albumName", from.albumName);
                JsonUtil.putOptString(obj, "contentKind", from.contentKind);
                JsonUtil.putOptString(obj, "fileNo", from.fileNo);
                JsonUtil.putOptString(obj, "channelName", from.channelName);
                JsonUtil.putOptString(obj, "playlistName", from.playlistName);
                JsonUtil.putOptString(obj, "podcastName", from.podcastName);
                JsonUtil.putOptInt(obj, "totalCount", from.totalCount);
                JsonUtil.putOptInt(obj, "broadcastFreq", from.broadcastFreq);
                JsonUtil.putOptString(obj, "broadcastFreqBand", from.broadcastFreqBand);
                JsonUtil.putOptObject(obj, "dabInfo", DabInfo.Converter.INSTANCE.toJson(from.dabInfo));
                // toJsonArray runs each AudioInfo through the same converter that fromJson used
                // for this key.
                JsonUtil.putOptArray(obj, "audioInfo", JsonUtil.toJsonArray(from.audioInfos, AudioInfo.Converter.INSTANCE));
                JsonUtil.putOptString(obj, "parentUri", from.parentUri);
                JsonUtil.putOptObject(obj, "content", ContentInfo.Converter.INSTANCE.toJson(from.contentInfo));
                JsonUtil.putOptObject(obj, "mediaInfo", MediaInfo.Converter.INSTANCE.toJson(from.mediaInfo));
                JsonUtil.putOptString(obj, "service", from.service);
                JsonUtil.putOptInt(obj, "index", from.index);
                JsonUtil.putOptInt(obj, "parentIndex", from.parentIndex);
                JsonUtil.putOptObject(obj, "videoInfo", VideoInfo.Converter.INSTANCE.toJson(from.videoInfo));
                JsonUtil.putOptString(obj, "applicationName", from.applicationName);
            }
            return obj;
        }
    }
}
