package com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * One playing-content record. Fields are public and mutable, filled by Converter.b or set directly
 * before Converter.a writes them out.
 */
public class PlayingContentInfo {
    public String albumName;

    public String applicationName;

    public String artist;

    public String bivlAssetId;

    public String bivlProvider;

    public String bivlServiceId;

    public String broadcastFreqBand;

    public Integer broadcastFreq;

    public String channelName;

    public Integer chapterCount;

    public Integer chapterIndex;

    public String contentKind;

    public String dispNum;

    public Integer durationMsec;

    public Double durationSec;

    public String fileNo;

    public String[] genre;

    public String mediaType;

    public String output;

    public String parentUri;

    public String playSpeed;

    public Integer playSpeedStep;

    public String playlistName;

    public String podcastName;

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

    public String originalDispNum;

    public Integer index;

    public ContentInfoPlaying content;

    public DabInfo dabInfo;

    public AudioInfo[] audioInfo;

    public VideoInfo videoInfo;

    public StateInfo stateInfo;

    /**
     * Stateless converter shared through INSTANCE. b and a use the same key strings, so renaming a
     * key in only one of them loses that value on a round trip.
     */
    public static class Converter implements JsonConverter<PlayingContentInfo> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public PlayingContentInfo b(JSONObject json) {
            // A null object gives a null record, not an empty one, so callers must check the
            // result.
            if (json == null) return null;
            PlayingContentInfo struct = new PlayingContentInfo();
            // uri is the only key read with a two-argument call; every other key passes a third
            // argument.
            struct.uri = JsonUtil.p(json, "uri");
            struct.source = JsonUtil.q(json, "source", "");
            struct.sourceLabel = JsonUtil.q(json, "sourceLabel", null);
            struct.title = JsonUtil.q(json, "title", null);
            struct.output = JsonUtil.q(json, "output", "");
            // StateInfo.Converter.b returns null for null input, so stateInfo stays null when
            // nothing is passed to it.
            struct.stateInfo = StateInfo.Converter.INSTANCE.b(JsonUtil.n(json, "stateInfo", null));
            // Seconds and milliseconds are separate keys and neither is derived from the other, so
            // the pair can disagree.
            struct.positionSec = JsonUtil.h(json, "positionSec", 0D);
            struct.positionMsec = JsonUtil.k(json, "positionMsec", 0);
            // The durations pass -1 as the third argument, where the positions above pass 0.
            struct.durationSec = JsonUtil.h(json, "durationSec", -1D);
            struct.durationMsec = JsonUtil.k(json, "durationMsec", -1);
            struct.playSpeedStep = JsonUtil.k(json, "playSpeedStep", 0);
            struct.repeatType = JsonUtil.q(json, "repeatType", "off");
            struct.dispNum = JsonUtil.q(json, "dispNum", "");
            struct.originalDispNum = JsonUtil.q(json, "originalDispNum", "");
            struct.tripletStr = JsonUtil.q(json, "tripletStr", "");
            // programNum, totalCount and broadcastFreq pass -1, while the chapter, subtitle and
            // index counters pass 0.
            struct.programNum = JsonUtil.k(json, "programNum", -1);
            struct.programTitle = JsonUtil.q(json, "programTitle", "");
            struct.startDateTime = JsonUtil.q(json, "startDateTime", "");
            struct.mediaType = JsonUtil.q(json, "mediaType", "");
            struct.playSpeed = JsonUtil.q(json, "playSpeed", "1.0");
            // These JSON keys use underscores and the fields use camel case. Fields can be
            // renamed, but the key strings must stay as written.
            struct.bivlServiceId = JsonUtil.q(json, "bivl_serviceId", "");
            struct.bivlAssetId = JsonUtil.q(json, "bivl_assetId", "");
            struct.bivlProvider = JsonUtil.q(json, "bivl_provider", "");
            struct.chapterIndex = JsonUtil.k(json, "chapterIndex", 0);
            struct.chapterCount = JsonUtil.k(json, "chapterCount", 0);
            struct.subtitleIndex = JsonUtil.k(json, "subtitleIndex", 0);
            struct.artist = JsonUtil.q(json, "artist", null);
            struct.genre = JsonUtil.s(json, "genre", null);
            struct.albumName = JsonUtil.q(json, "albumName", null);
            struct.contentKind = JsonUtil.q(json, "contentKind", "");
            struct.fileNo = JsonUtil.q(json, "fileNo", "");
            struct.channelName = JsonUtil.q(json, "channelName", null);
            struct.playlistName = JsonUtil.q(json, "playlistName", null);
            struct.podcastName = JsonUtil.q(json, "podcastName", null);
            struct.totalCount = JsonUtil.k(json, "totalCount", -1);
            struct.broadcastFreq = JsonUtil.k(json, "broadcastFreq", -1);
            struct.broadcastFreqBand = JsonUtil.q(json, "broadcastFreqBand", "");
            struct.dabInfo = DabInfo.Converter.CONVERTER.b(JsonUtil.n(json, "dabInfo", null));
            // The list is copied into an array. A null list leaves the field null, not an empty
            // array.
            List<AudioInfo> audioInfos = JsonUtil.a(JsonUtil.d(json, "audioInfo", null), AudioInfo.Converter.CONVERTER);
            struct.audioInfo = audioInfos == null ? null : audioInfos.toArray(new AudioInfo[audioInfos.size()]);
            struct.parentUri = JsonUtil.q(json, "parentUri", "");
            struct.content = ContentInfoPlaying.Converter.CONVERTER.b(JsonUtil.n(json, "content", null));
            struct.service = JsonUtil.q(json, "service", "");
            struct.index = JsonUtil.k(json, "index", 0);
            // VideoInfo.Converter.b returns null for null input, so videoInfo can be null.
            struct.videoInfo = VideoInfo.Converter.INSTANCE.b(JsonUtil.n(json, "videoInfo", null));
            struct.applicationName = JsonUtil.q(json, "applicationName", null);
            return struct;
        }

        @Override
        public JSONObject a(PlayingContentInfo struct) {
            // A null record gives null, not an empty JSON object.
            if (struct == null) return null;
            JSONObject json = new JSONObject();
            // uri is written with a different call from the other strings, pairing with its
            // two-argument read in b.
            JsonUtil.L(json, "uri", struct.uri);
            JsonUtil.F(json, "source", struct.source);
            JsonUtil.F(json, "sourceLabel", struct.sourceLabel);
            JsonUtil.F(json, "title", struct.title);
            JsonUtil.F(json, "output", struct.output);
            // Nested records are written through their own converters' a, mirroring the reads in
            // b.
            JsonUtil.H(
                    json, "stateInfo",
                    StateInfo.Converter.INSTANCE.a(struct.stateInfo));
            JsonUtil.D(json, "positionSec", struct.positionSec);
            JsonUtil.E(json, "positionMsec", struct.positionMsec);
            JsonUtil.D(json, "durationSec", struct.durationSec);
            JsonUtil.E(json, "durationMsec", struct.durationMsec);
            JsonUtil.E(json, "playSpeedStep", struct.playSpeedStep);
            JsonUtil.F(json, "repeatType", struct.repeatType);
            JsonUtil.F(json, "dispNum", struct.dispNum);
            JsonUtil.F(json, "originalDispNum", struct.originalDispNum);
            JsonUtil.F(json, "tripletStr", struct.tripletStr);
            JsonUtil.E(json, "programNum", struct.programNum);
            JsonUtil.F(json, "programTitle", struct.programTitle);
            JsonUtil.F(json, "startDateTime", struct.startDateTime);
            JsonUtil.F(json, "mediaType", struct.mediaType);
            JsonUtil.F(json, "playSpeed", struct.playSpeed);
            JsonUtil.F(json, "bivl_serviceId", struct.bivlServiceId);
            JsonUtil.F(json, "bivl_assetId", struct.bivlAssetId);
            JsonUtil.F(json, "bivl_provider", struct.bivlProvider);
            JsonUtil.E(json, "chapterIndex", struct.chapterIndex);
            JsonUtil.E(json, "chapterCount", struct.chapterCount);
            JsonUtil.E(json, "subtitleIndex", struct.subtitleIndex);
            JsonUtil.F(json, "artist", struct.artist);
            JsonUtil.I(json, "genre", struct.genre);
            JsonUtil.F(json, "albumName", struct.albumName);
            JsonUtil.F(json, "contentKind", struct.contentKind);
            JsonUtil.F(json, "fileNo", struct.fileNo);
            JsonUtil.F(json, "channelName", struct.channelName);
            JsonUtil.F(json, "playlistName", struct.playlistName);
            JsonUtil.F(json, "podcastName", struct.podcastName);
            JsonUtil.E(json, "totalCount", struct.totalCount);
            JsonUtil.E(json, "broadcastFreq", struct.broadcastFreq);
            JsonUtil.F(json, "broadcastFreqBand", struct.broadcastFreqBand);
            JsonUtil.H(
                    json, "dabInfo",
                    DabInfo.Converter.CONVERTER.a(struct.dabInfo));
            JsonUtil.G(
                    json, "audioInfo",
                    JsonUtil.P(struct.audioInfo, AudioInfo.Converter.CONVERTER));
            JsonUtil.F(json, "parentUri", struct.parentUri);
            JsonUtil.H(
                    json, "content",
                    ContentInfoPlaying.Converter.CONVERTER.a(struct.content));
            JsonUtil.F(json, "service", struct.service);
            JsonUtil.E(json, "index", struct.index);
            JsonUtil.H(
                    json, "videoInfo",
                    VideoInfo.Converter.INSTANCE.a(struct.videoInfo));
            JsonUtil.F(json, "applicationName", struct.applicationName);
            return json;
        }
    }

}
