package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * A flat snapshot of the playing content. Every field is a boxed number, a string, an array or a
 * nested struct, so any of them can be null.
 */
public class PlayingContentInfoNotification {
    public String albumName;
    public AudioInfo[] audioInfos;
    public String artist;
    public Integer broadcastFreq;
    public String broadcastFreqBand;
    public Integer chapterCount;
    public Integer chapterIndex;
    public String channelName;
    public ContentInfo contentInfo;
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
        public PlayingContentInfoNotification b(JSONObject obj) {
            if (obj == null) {
                return null;
            }
            PlayingContentInfoNotification into = new PlayingContentInfoNotification();
            // uri is read with the two-argument p and written with L. Nearly every other string
            // field uses the three-argument q and F. Keep each field's read and write pairing
            // matched.
            into.uri = JsonUtil.p(obj, "uri");
            into.source = JsonUtil.q(obj, "source", "");
            into.sourceLabel = JsonUtil.q(obj, "sourceLabel", null);
            into.title = JsonUtil.q(obj, "title", null);
            into.output = JsonUtil.q(obj, "output", "");
            // Each nested object goes through its own converter, whose b returns null for null
            // input. So stateInfo, dabInfo, contentInfo and videoInfo stay null when the lookup
            // gives null.
            into.stateInfo = StateInfo.Converter.INSTANCE.b(JsonUtil.n(obj, "stateInfo", null));
            // Integer reads pass 0 or -1. Position, play speed step, chapter, subtitle and both
            // index fields pass 0. Duration, programNum, totalCount and broadcastFreq pass -1.
            into.positionMsec = JsonUtil.k(obj, "positionMsec", 0);
            into.durationMsec = JsonUtil.k(obj, "durationMsec", -1);
            into.playSpeedStep = JsonUtil.k(obj, "playSpeedStep", 0);
            // repeatType passes "off", and playSpeed passes "1.0" as a string rather than a
            // number.
            into.repeatType = JsonUtil.q(obj, "repeatType", "off");
            into.dispNum = JsonUtil.q(obj, "dispNum", "");
            into.originalDispNum = JsonUtil.q(obj, "originalDispNum", "");
            into.tripletStr = JsonUtil.q(obj, "tripletStr", "");
            into.programNum = JsonUtil.k(obj, "programNum", -1);
            into.programTitle = JsonUtil.q(obj, "programTitle", "");
            into.startDateTime = JsonUtil.q(obj, "startDateTime", "");
            into.mediaType = JsonUtil.q(obj, "mediaType", "");
            into.playSpeed = JsonUtil.q(obj, "playSpeed", "1.0");
            // The bivl keys use an underscore ("bivl_serviceId") while the fields are camel case.
            // The writer repeats these exact keys.
            into.bivlServiceId = JsonUtil.q(obj, "bivl_serviceId", "");
            into.bivlAssetId = JsonUtil.q(obj, "bivl_assetId", "");
            into.bivlProvider = JsonUtil.q(obj, "bivl_provider", "");
            into.chapterIndex = JsonUtil.k(obj, "chapterIndex", 0);
            into.chapterCount = JsonUtil.k(obj, "chapterCount", 0);
            into.subtitleIndex = JsonUtil.k(obj, "subtitleIndex", 0);
            into.artist = JsonUtil.q(obj, "artist", null);
            // The key is the singular "genre", while the field is the array genres.
            into.genres = JsonUtil.s(obj, "genre", null);
            into.albumName = JsonUtil.q(obj, "albumName", null);
            into.contentKind = JsonUtil.q(obj, "contentKind", "");
            into.fileNo = JsonUtil.q(obj, "fileNo", "");
            into.channelName = JsonUtil.q(obj, "channelName", null);
            into.playlistName = JsonUtil.q(obj, "playlistName", null);
            into.podcastName = JsonUtil.q(obj, "podcastName", null);
            into.totalCount = JsonUtil.k(obj, "totalCount", -1);
            into.broadcastFreq = JsonUtil.k(obj, "broadcastFreq", -1);
            into.broadcastFreqBand = JsonUtil.q(obj, "broadcastFreqBand", "");
            into.dabInfo = DabInfo.Converter.INSTANCE.b(JsonUtil.n(obj, "dabInfo", null));
            // The key is "audioInfo", and a null list leaves audioInfos null. This read uses d
            // with null and the write uses G, unlike the c and M pairing in PlaybackFunction.
            List<AudioInfo> list = JsonUtil.a(JsonUtil.d(obj, "audioInfo", null), AudioInfo.Converter.INSTANCE);
            into.audioInfos = list == null ? null : (AudioInfo[]) list.toArray(new AudioInfo[list.size()]);
            into.parentUri = JsonUtil.q(obj, "parentUri", "");
            // The key "content" maps to the field contentInfo.
            into.contentInfo = ContentInfo.Converter.INSTANCE.b(JsonUtil.n(obj, "content", null));
            into.service = JsonUtil.q(obj, "service", "");
            into.index = JsonUtil.k(obj, "index", 0);
            into.parentIndex = JsonUtil.k(obj, "parentIndex", 0);
            into.videoInfo = VideoInfo.Converter.INSTANCE.b(JsonUtil.n(obj, "videoInfo", null));
            into.applicationName = JsonUtil.q(obj, "applicationName", null);
            return into;
        }

        @Override
        public JSONObject a(PlayingContentInfoNotification from) {
            // Same contract as the other converters: null in gives null out, via one exit.
            JSONObject obj = null;
            if (from != null) {
                obj = new JSONObject();
                JsonUtil.L(obj, "uri", from.uri);
                JsonUtil.F(obj, "source", from.source);
                JsonUtil.F(obj, "sourceLabel", from.sourceLabel);
                JsonUtil.F(obj, "title", from.title);
                JsonUtil.F(obj, "output", from.output);
                // Each nested converter's a returns null for a null field, so H receives null for
                // any absent sub-object.
                JsonUtil.H(obj, "stateInfo", StateInfo.Converter.INSTANCE.a(from.stateInfo));
                JsonUtil.E(obj, "positionMsec", from.positionMsec);
                JsonUtil.E(obj, "durationMsec", from.durationMsec);
                JsonUtil.E(obj, "playSpeedStep", from.playSpeedStep);
                JsonUtil.F(obj, "repeatType", from.repeatType);
                JsonUtil.F(obj, "dispNum", from.dispNum);
                JsonUtil.F(obj, "originalDispNum", from.originalDispNum);
                JsonUtil.F(obj, "tripletStr", from.tripletStr);
                JsonUtil.E(obj, "programNum", from.programNum);
                JsonUtil.F(obj, "programTitle", from.programTitle);
                JsonUtil.F(obj, "startDateTime", from.startDateTime);
                JsonUtil.F(obj, "mediaType", from.mediaType);
                JsonUtil.F(obj, "playSpeed", from.playSpeed);
                JsonUtil.F(obj, "bivl_serviceId", from.bivlServiceId);
                JsonUtil.F(obj, "bivl_assetId", from.bivlAssetId);
                JsonUtil.F(obj, "bivl_provider", from.bivlProvider);
                JsonUtil.E(obj, "chapterIndex", from.chapterIndex);
                JsonUtil.E(obj, "chapterCount", from.chapterCount);
                JsonUtil.E(obj, "subtitleIndex", from.subtitleIndex);
                JsonUtil.F(obj, "artist", from.artist);
                JsonUtil.I(obj, "genre", from.genres);
                JsonUtil.F(obj, "albumName", from.albumName);
                JsonUtil.F(obj, "contentKind", from.contentKind);
                JsonUtil.F(obj, "fileNo", from.fileNo);
                JsonUtil.F(obj, "channelName", from.channelName);
                JsonUtil.F(obj, "playlistName", from.playlistName);
                JsonUtil.F(obj, "podcastName", from.podcastName);
                JsonUtil.E(obj, "totalCount", from.totalCount);
                JsonUtil.E(obj, "broadcastFreq", from.broadcastFreq);
                JsonUtil.F(obj, "broadcastFreqBand", from.broadcastFreqBand);
                JsonUtil.H(obj, "dabInfo", DabInfo.Converter.INSTANCE.a(from.dabInfo));
                JsonUtil.G(obj, "audioInfo", JsonUtil.P(from.audioInfos, AudioInfo.Converter.INSTANCE));
                JsonUtil.F(obj, "parentUri", from.parentUri);
                JsonUtil.H(obj, "content", ContentInfo.Converter.INSTANCE.a(from.contentInfo));
                JsonUtil.F(obj, "service", from.service);
                JsonUtil.E(obj, "index", from.index);
                JsonUtil.E(obj, "parentIndex", from.parentIndex);
                JsonUtil.H(obj, "videoInfo", VideoInfo.Converter.INSTANCE.a(from.videoInfo));
                JsonUtil.F(obj, "applicationName", from.applicationName);
            }
            return obj;
        }
    }
}
