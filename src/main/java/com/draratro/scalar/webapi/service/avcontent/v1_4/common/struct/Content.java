/*
 * Describes one item of a content list, the element type GetContentListCallback delivers, and
 * converts it to and from a JSONObject. Each field maps to a JSON key of the same name; scalar
 * fields go through JsonUtil's opt and put helpers, the audioInfo, subtitleInfo and parentalInfo
 * arrays go through JsonUtil.fromJsonArray and toJsonArray with their own converters, and content
 * and videoInfo go through ContentInfo's and VideoInfo's converters. Both directions return null
 * for null input, as the nested converters do, so a null nested object stays null on either side.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_4.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class Content
{
    /**
     * remotePlayType and genre are the only string arrays, read with optStringArray and written
     * with putOptStringArray.
     */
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
    /**
     * As an Integer this holds at most Integer.MAX_VALUE, 2,147,483,647 bytes, just under 2 GiB.
     */
    public Integer fileSizeByte;
    /**
     * isProtected, isAlreadyPlayed, isPlayable and isBrowsable are Strings, not Booleans; in
     * fromJson only isAlreadyPlayed passes "false", and the other three pass "".
     */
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
    /**
     * Named content but typed ContentInfo, so inside the converter content.content refers to this
     * nested object, not to the Content being built.
     */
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
     * Converter has no fields, so the single INSTANCE can be shared by every caller.
     */
    public static class Converter implements JsonConverter<Content> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public Content fromJson(JSONObject jsonObject)
        {
            if (jsonObject == null) {
                return null;
            }
            Content content = new Content();
            // uri is the only key read through getString, which takes no last argument. It is likewise the
            // only key written through putString.
            content.uri = JsonUtil.getString(jsonObject, "uri");
            content.title = JsonUtil.optString(jsonObject, "title", null);
            // index is the only Integer field that passes 0 to optInt; programNum,
            // directRemoteNum, fileSizeByte, chapterCount, durationMsec, sizeMB and broadcastFreq
            // all pass -1.
            content.index = JsonUtil.optInt(jsonObject, "index", Integer.valueOf(0));
            content.dispNum = JsonUtil.optString(jsonObject, "dispNum", "");
            content.originalDispNum = JsonUtil.optString(jsonObject, "originalDispNum", "");
            content.tripletStr = JsonUtil.optString(jsonObject, "tripletStr", "");
            content.programNum = JsonUtil.optInt(jsonObject, "programNum", Integer.valueOf(-1));
            content.programMediaType = JsonUtil.optString(jsonObject, "programMediaType", "");
            content.directRemoteNum = JsonUtil.optInt(jsonObject, "directRemoteNum", Integer.valueOf(-1));
            // epgVisibility passes "auto", while channelSurfingVisibility and visibility pass
            // "visible"; these three and isAlreadyPlayed's "false" are the only string last
            // arguments here that are neither "" nor null.
            content.epgVisibility = JsonUtil.optString(jsonObject, "epgVisibility", "auto");
            content.channelSurfingVisibility = JsonUtil.optString(jsonObject, "channelSurfingVisibility", "visible");
            content.visibility = JsonUtil.optString(jsonObject, "visibility", "visible");
            content.startDateTime = JsonUtil.optString(jsonObject, "startDateTime", "");
            content.channelName = JsonUtil.optString(jsonObject, "channelName", null);
            content.fileSizeByte = JsonUtil.optInt(jsonObject, "fileSizeByte", Integer.valueOf(-1));
            content.isProtected = JsonUtil.optString(jsonObject, "isProtected", "");
            content.isAlreadyPlayed = JsonUtil.optString(jsonObject, "isAlreadyPlayed", "false");
            content.productID = JsonUtil.optString(jsonObject, "productID", "");
            content.contentType = JsonUtil.optString(jsonObject, "contentType", "");
            content.storageUri = JsonUtil.optString(jsonObject, "storageUri", "");
            content.chapterCount = JsonUtil.optInt(jsonObject, "chapterCount", Integer.valueOf(-1));
            content.durationMsec = JsonUtil.optInt(jsonObject, "durationMsec", Integer.valueOf(-1));
            // Each nested array takes the same route: optArray with null as its last argument,
            // fromJsonArray with that type's converter, then toArray into an array sized to the
            // list. A null list leaves the field null rather than an empty array, so readers of
            // audioInfo, subtitleInfo and parentalInfo have to allow for null.
            List audioInfoList = JsonUtil.fromJsonArray(JsonUtil.optArray(jsonObject, "audioInfo", null), AudioInfo.Converter.INSTANCE);
            // audioInfoList is a raw List, so the toArray result is cast back to AudioInfo[]; the
            // array passed in has exactly size() slots, so toArray fills it instead of allocating
            // another.
            content.audioInfo = audioInfoList == null ? null : (AudioInfo[]) audioInfoList.toArray(new AudioInfo[audioInfoList.size()]);
            List subtitleInfoList = JsonUtil.fromJsonArray(JsonUtil.optArray(jsonObject, "subtitleInfo", null), SubtitleInfo.Converter.INSTANCE);
            content.subtitleInfo = subtitleInfoList == null ? null : (SubtitleInfo[]) subtitleInfoList.toArray(new SubtitleInfo[subtitleInfoList.size()]);
            List parentalInfoList = JsonUtil.fromJsonArray(JsonUtil.optArray(jsonObject, "parentalInfo", null), ParentalInfo.Converter.INSTANCE);
            content.parentalInfo = parentalInfoList == null ? null : (ParentalInfo[]) parentalInfoList.toArray(new ParentalInfo[parentalInfoList.size()]);
            content.sizeMB = JsonUtil.optInt(jsonObject, "sizeMB", Integer.valueOf(-1));
            content.createdTime = JsonUtil.optString(jsonObject, "createdTime", "");
            // userContentFlag is the only Boolean field, read with optBoolean and written with putOptBoolean.
            content.userContentFlag = JsonUtil.optBoolean(jsonObject, "userContentFlag", Boolean.valueOf(false));
            // When optObject yields its null last argument, ContentInfo's fromJson returns null
            // for it, so the content field stays null.
            content.content = ContentInfo.Converter.INSTANCE.fromJson(JsonUtil.optObject(jsonObject, "content", null));
            content.folderNo = JsonUtil.optString(jsonObject, "folderNo", "");
            content.fileNo = JsonUtil.optString(jsonObject, "fileNo", "");
            content.artist = JsonUtil.optString(jsonObject, "artist", null);
            // genre and remotePlayType pass null to optStringArray, so their fallback is null
            // rather than an empty array.
            content.genre = JsonUtil.optStringArray(jsonObject, "genre", null);
            content.albumName = JsonUtil.optString(jsonObject, "albumName", null);
            content.contentKind = JsonUtil.optString(jsonObject, "contentKind", "");
            content.isPlayable = JsonUtil.optString(jsonObject, "isPlayable", "");
            content.isBrowsable = JsonUtil.optString(jsonObject, "isBrowsable", "");
            content.remotePlayType = JsonUtil.optStringArray(jsonObject, "remotePlayType", null);
            content.playlistName = JsonUtil.optString(jsonObject, "playlistName", null);
            content.podcastName = JsonUtil.optString(jsonObject, "podcastName", null);
            content.broadcastFreq = JsonUtil.optInt(jsonObject, "broadcastFreq", Integer.valueOf(-1));
            content.broadcastFreqBand = JsonUtil.optString(jsonObject, "broadcastFreqBand", "");
            // parentUri is read near the end though declared fourth; each field is read on its
            // own, so the order of these reads does not change the result.
            content.parentUri = JsonUtil.optString(jsonObject, "parentUri", "");
            content.videoInfo = VideoInfo.Converter.INSTANCE.fromJson(JsonUtil.optObject(jsonObject, "videoInfo", null));
            return content;
        }
        
        @Override
        public JSONObject toJson(Content content)
        {
            if (content == null) {
                return null;
            }
            JSONObject jsonObject = new JSONObject();
            // Keys are written in the same order fromJson reads them, which keeps the two lists
            // easy to compare; a field added to Content needs a matching line in both methods, or
            // it is lost on a round trip.
            JsonUtil.putString(jsonObject, "uri", content.uri);
            JsonUtil.putOptString(jsonObject, "title", content.title);
            JsonUtil.putOptInt(jsonObject, "index", content.index);
            JsonUtil.putOptString(jsonObject, "dispNum", content.dispNum);
            JsonUtil.putOptString(jsonObject, "originalDispNum", content.originalDispNum);
            JsonUtil.putOptString(jsonObject, "tripletStr", content.tripletStr);
            JsonUtil.putOptInt(jsonObject, "programNum", content.programNum);
            JsonUtil.putOptString(jsonObject, "programMediaType", content.programMediaType);
            JsonUtil.putOptInt(jsonObject, "directRemoteNum", content.directRemoteNum);
            JsonUtil.putOptString(jsonObject, "epgVisibility", content.epgVisibility);
            JsonUtil.putOptString(jsonObject, "channelSurfingVisibility", content.channelSurfingVisibility);
            JsonUtil.putOptString(jsonObject, "visibility", content.visibility);
            JsonUtil.putOptString(jsonObject, "startDateTime", content.startDateTime);
            JsonUtil.putOptString(jsonObject, "channelName", content.channelName);
            JsonUtil.putOptInt(jsonObject, "fileSizeByte", content.fileSizeByte);
            JsonUtil.putOptString(jsonObject, "isProtected", content.isProtected);
            JsonUtil.putOptString(jsonObject, "isAlreadyPlayed", content.isAlreadyPlayed);
            JsonUtil.putOptString(jsonObject, "productID", content.productID);
            JsonUtil.putOptString(jsonObject, "contentType", content.contentType);
            JsonUtil.putOptString(jsonObject, "storageUri", content.storageUri);
            JsonUtil.putOptInt(jsonObject, "chapterCount", content.chapterCount);
            JsonUtil.putOptInt(jsonObject, "durationMsec", content.durationMsec);
            // toJsonArray converts each element with the same converter that fromJson passes to
            // fromJsonArray, so each nested array is read and written by one converter pair.
            JsonUtil.putOptArray(jsonObject, "audioInfo", JsonUtil.toJsonArray(content.audioInfo, AudioInfo.Converter.INSTANCE));
            JsonUtil.putOptArray(jsonObject, "subtitleInfo", JsonUtil.toJsonArray(content.subtitleInfo, SubtitleInfo.Converter.INSTANCE));
            JsonUtil.putOptArray(jsonObject, "parentalInfo", JsonUtil.toJsonArray(content.parentalInfo, ParentalInfo.Converter.INSTANCE));
            JsonUtil.putOptInt(jsonObject, "sizeMB", content.sizeMB);
            JsonUtil.putOptString(jsonObject, "createdTime", content.createdTime);
            JsonUtil.putOptBoolean(jsonObject, "userContentFlag", content.userContentFlag);
            // ContentInfo.Converter.toJson returns null for a null argument, so putOptObject receives null when
            // content is unset. The same holds for videoInfo below.
            JSONObject contentInfoObject = ContentInfo.Converter.INSTANCE.toJson(content.content);
            JsonUtil.putOptObject(jsonObject, "content", contentInfoObject);
            JsonUtil.putOptString(jsonObject, "folderNo", content.folderNo);
            JsonUtil.putOptString(jsonObject, "fileNo", content.fileNo);
            JsonUtil.putOptString(jsonObject, "artist", content.artist);
            JsonUtil.putOptStringArray(jsonObject, "genre", content.genre);
            JsonUtil.putOptString(jsonObject, "albumName", content.albumName);
            JsonUtil.putOptString(jsonObject, "contentKind", content.contentKind);
            JsonUtil.putOptString(jsonObject, "isPlayable", content.isPlayable);
            JsonUtil.putOptString(jsonObject, "isBrowsable", content.isBrowsable);
            JsonUtil.putOptStringArray(jsonObject, "remotePlayType", content.remotePlayType);
            JsonUtil.putOptString(jsonObject, "playlistName", content.playlistName);
            JsonUtil.putOptString(jsonObject, "podcastName", content.podcastName);
            JsonUtil.putOptInt(jsonObject, "broadcastFreq", content.broadcastFreq);
            JsonUtil.putOptString(jsonObject, "broadcastFreqBand", content.broadcastFreqBand);
            JsonUtil.putOptString(jsonObject, "parentUri", content.parentUri);
            JSONObject videoInfoObject = VideoInfo.Converter.INSTANCE.toJson(content.videoInfo);
            JsonUtil.putOptObject(jsonObject, "videoInfo", videoInfoObject);
            return jsonObject;
        }
    }
}
