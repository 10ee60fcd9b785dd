package com.draratro.scalar.webapi.service.avcontent.v1_4.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * One entry in a content listing. The field `content` holds a nested ContentInfo under JSON key
 * "content". videoInfo is a single object, while audio, subtitle and parental info are arrays.
 */
public class Content
{
    public String[] remotePlayType;
    public String title;
    public String uri;
    public String parentUri;
    public Integer index;
    public String dispNum;
    public String originalDispNum;
    public String tripletStr;
    public Integer programNum;
    public String programMediaType;
    public Integer directRemoteNum;
    public String epgVisibility;
    public String channelSurfingVisibility;
    public String visibility;
    public String startDateTime;
    public String channelName;
    public Integer fileSizeByte;
    public String isProtected;
    public String isAlreadyPlayed;
    public String productID;
    public String contentType;
    public String storageUri;
    public Integer chapterCount;
    public Integer durationMsec;
    public AudioInfo[] audioInfo;
    public SubtitleInfo[] subtitleInfo;
    public ParentalInfo[] parentalInfo;
    public Integer sizeMB;
    public String createdTime;
    public Boolean userContentFlag;
    public ContentInfo content;
    public String folderNo;
    public String fileNo;
    public String artist;
    public String[] genre;
    public String albumName;
    public String contentKind;
    public String isPlayable;
    public String isBrowsable;
    public String playlistName;
    public String podcastName;
    public Integer broadcastFreq;
    public String broadcastFreqBand;
    public VideoInfo videoInfo;

    /**
     * Has no fields, so one shared INSTANCE serves all calls. a and b must list the same keys. A
     * key handled in only one direction does not survive a round trip.
     */
    public static class Converter implements JsonConverter<Content> {
        public static final Converter INSTANCE = new Converter();

        /**
         * A null object yields null before any key is read.
         */
        @Override
        public Content b(JSONObject jsonObject)
        {
            if (jsonObject == null) {
                return null;
            }
            Content content = new Content();
            // uri is the only key read through p, which takes no last argument. It is likewise the
            // only key written through L.
            content.uri = JsonUtil.p(jsonObject, "uri");
            content.title = JsonUtil.q(jsonObject, "title", null);
            // index passes 0, where every other Integer field here passes -1.
            content.index = JsonUtil.k(jsonObject, "index", Integer.valueOf(0));
            content.dispNum = JsonUtil.q(jsonObject, "dispNum", "");
            content.originalDispNum = JsonUtil.q(jsonObject, "originalDispNum", "");
            content.tripletStr = JsonUtil.q(jsonObject, "tripletStr", "");
            content.programNum = JsonUtil.k(jsonObject, "programNum", Integer.valueOf(-1));
            content.programMediaType = JsonUtil.q(jsonObject, "programMediaType", "");
            content.directRemoteNum = JsonUtil.k(jsonObject, "directRemoteNum", Integer.valueOf(-1));
            // The three visibility fields pass non-empty strings. isAlreadyPlayed passes "false"
            // as text, not a Boolean.
            content.epgVisibility = JsonUtil.q(jsonObject, "epgVisibility", "auto");
            content.channelSurfingVisibility = JsonUtil.q(jsonObject, "channelSurfingVisibility", "visible");
            content.visibility = JsonUtil.q(jsonObject, "visibility", "visible");
            content.startDateTime = JsonUtil.q(jsonObject, "startDateTime", "");
            content.channelName = JsonUtil.q(jsonObject, "channelName", null);
            content.fileSizeByte = JsonUtil.k(jsonObject, "fileSizeByte", Integer.valueOf(-1));
            content.isProtected = JsonUtil.q(jsonObject, "isProtected", "");
            content.isAlreadyPlayed = JsonUtil.q(jsonObject, "isAlreadyPlayed", "false");
            content.productID = JsonUtil.q(jsonObject, "productID", "");
            content.contentType = JsonUtil.q(jsonObject, "contentType", "");
            content.storageUri = JsonUtil.q(jsonObject, "storageUri", "");
            content.chapterCount = JsonUtil.k(jsonObject, "chapterCount", Integer.valueOf(-1));
            content.durationMsec = JsonUtil.k(jsonObject, "durationMsec", Integer.valueOf(-1));
            // The list becomes an array only when non-null. A null list leaves the field null,
            // while an empty list gives a zero-length array, so the two stay distinguishable.
            // subtitleInfo and parentalInfo follow the same pattern.
            List audioInfoList = JsonUtil.a(JsonUtil.d(jsonObject, "audioInfo", null), AudioInfo.Converter.INSTANCE);
            content.audioInfo = audioInfoList == null ? null : (AudioInfo[]) audioInfoList.toArray(new AudioInfo[audioInfoList.size()]);
            List subtitleInfoList = JsonUtil.a(JsonUtil.d(jsonObject, "subtitleInfo", null), SubtitleInfo.Converter.INSTANCE);
            content.subtitleInfo = subtitleInfoList == null ? null : (SubtitleInfo[]) subtitleInfoList.toArray(new SubtitleInfo[subtitleInfoList.size()]);
            List parentalInfoList = JsonUtil.a(JsonUtil.d(jsonObject, "parentalInfo", null), ParentalInfo.Converter.INSTANCE);
            content.parentalInfo = parentalInfoList == null ? null : (ParentalInfo[]) parentalInfoList.toArray(new ParentalInfo[parentalInfoList.size()]);
            content.sizeMB = JsonUtil.k(jsonObject, "sizeMB", Integer.valueOf(-1));
            content.createdTime = JsonUtil.q(jsonObject, "createdTime", "");
            // userContentFlag is the only Boolean field, read with f and written with C.
            content.userContentFlag = JsonUtil.f(jsonObject, "userContentFlag", Boolean.valueOf(false));
            // ContentInfo.Converter.b returns null for null input, so a null from n leaves content
            // null rather than an empty ContentInfo.
            content.content = ContentInfo.Converter.INSTANCE.b(JsonUtil.n(jsonObject, "content", null));
            content.folderNo = JsonUtil.q(jsonObject, "folderNo", "");
            content.fileNo = JsonUtil.q(jsonObject, "fileNo", "");
            content.artist = JsonUtil.q(jsonObject, "artist", null);
            // genre and remotePlayType are the only string arrays, read with s and written with I.
            content.genre = JsonUtil.s(jsonObject, "genre", null);
            content.albumName = JsonUtil.q(jsonObject, "albumName", null);
            content.contentKind = JsonUtil.q(jsonObject, "contentKind", "");
            content.isPlayable = JsonUtil.q(jsonObject, "isPlayable", "");
            content.isBrowsable = JsonUtil.q(jsonObject, "isBrowsable", "");
            content.remotePlayType = JsonUtil.s(jsonObject, "remotePlayType", null);
            content.playlistName = JsonUtil.q(jsonObject, "playlistName", null);
            content.podcastName = JsonUtil.q(jsonObject, "podcastName", null);
            content.broadcastFreq = JsonUtil.k(jsonObject, "broadcastFreq", Integer.valueOf(-1));
            content.broadcastFreqBand = JsonUtil.q(jsonObject, "broadcastFreqBand", "");
            content.parentUri = JsonUtil.q(jsonObject, "parentUri", "");
            // VideoInfo.Converter.b returns null for null input, so videoInfo then stays null.
            content.videoInfo = VideoInfo.Converter.INSTANCE.b(JsonUtil.n(jsonObject, "videoInfo", null));
            return content;
        }
        
        /**
         * A null Content yields null.
         */
        @Override
        public JSONObject a(Content content)
        {
            if (content == null) {
                return null;
            }
            JSONObject jsonObject = new JSONObject();
            JsonUtil.L(jsonObject, "uri", content.uri);
            JsonUtil.F(jsonObject, "title", content.title);
            JsonUtil.E(jsonObject, "index", content.index);
            JsonUtil.F(jsonObject, "dispNum", content.dispNum);
            JsonUtil.F(jsonObject, "originalDispNum", content.originalDispNum);
            JsonUtil.F(jsonObject, "tripletStr", content.tripletStr);
            JsonUtil.E(jsonObject, "programNum", content.programNum);
            JsonUtil.F(jsonObject, "programMediaType", content.programMediaType);
            JsonUtil.E(jsonObject, "directRemoteNum", content.directRemoteNum);
            JsonUtil.F(jsonObject, "epgVisibility", content.epgVisibility);
            JsonUtil.F(jsonObject, "channelSurfingVisibility", content.channelSurfingVisibility);
            JsonUtil.F(jsonObject, "visibility", content.visibility);
            JsonUtil.F(jsonObject, "startDateTime", content.startDateTime);
            JsonUtil.F(jsonObject, "channelName", content.channelName);
            JsonUtil.E(jsonObject, "fileSizeByte", content.fileSizeByte);
            JsonUtil.F(jsonObject, "isProtected", content.isProtected);
            JsonUtil.F(jsonObject, "isAlreadyPlayed", content.isAlreadyPlayed);
            JsonUtil.F(jsonObject, "productID", content.productID);
            JsonUtil.F(jsonObject, "contentType", content.contentType);
            JsonUtil.F(jsonObject, "storageUri", content.storageUri);
            JsonUtil.E(jsonObject, "chapterCount", content.chapterCount);
            JsonUtil.E(jsonObject, "durationMsec", content.durationMsec);
            // Each array is converted with the same element converter INSTANCE that b uses, so
            // both directions agree on element keys.
            JsonUtil.G(jsonObject, "audioInfo", JsonUtil.P(content.audioInfo, AudioInfo.Converter.INSTANCE));
            JsonUtil.G(jsonObject, "subtitleInfo", JsonUtil.P(content.subtitleInfo, SubtitleInfo.Converter.INSTANCE));
            JsonUtil.G(jsonObject, "parentalInfo", JsonUtil.P(content.parentalInfo, ParentalInfo.Converter.INSTANCE));
            JsonUtil.E(jsonObject, "sizeMB", content.sizeMB);
            JsonUtil.F(jsonObject, "createdTime", content.createdTime);
            JsonUtil.C(jsonObject, "userContentFlag", content.userContentFlag);
            // ContentInfo.Converter.a returns null for a null argument, so H receives null when
            // content is unset. The same holds for videoInfo below.
            JSONObject contentInfoObject = ContentInfo.Converter.INSTANCE.a(content.content);
            JsonUtil.H(jsonObject, "content", contentInfoObject);
            JsonUtil.F(jsonObject, "folderNo", content.folderNo);
            JsonUtil.F(jsonObject, "fileNo", content.fileNo);
            JsonUtil.F(jsonObject, "artist", content.artist);
            JsonUtil.I(jsonObject, "genre", content.genre);
            JsonUtil.F(jsonObject, "albumName", content.albumName);
            JsonUtil.F(jsonObject, "contentKind", content.contentKind);
            JsonUtil.F(jsonObject, "isPlayable", content.isPlayable);
            JsonUtil.F(jsonObject, "isBrowsable", content.isBrowsable);
            JsonUtil.I(jsonObject, "remotePlayType", content.remotePlayType);
            JsonUtil.F(jsonObject, "playlistName", content.playlistName);
            JsonUtil.F(jsonObject, "podcastName", content.podcastName);
            JsonUtil.E(jsonObject, "broadcastFreq", content.broadcastFreq);
            JsonUtil.F(jsonObject, "broadcastFreqBand", content.broadcastFreqBand);
            JsonUtil.F(jsonObject, "parentUri", content.parentUri);
            JSONObject videoInfoObject = VideoInfo.Converter.INSTANCE.a(content.videoInfo);
            JsonUtil.H(jsonObject, "videoInfo", videoInfoObject);
            return jsonObject;
        }
    }
}
