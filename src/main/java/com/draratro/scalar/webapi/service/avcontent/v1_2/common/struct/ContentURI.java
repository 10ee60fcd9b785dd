/*
 * Carries a content URI together with playback parameters (start position in seconds and
 * milliseconds, resume, requester, repeat mode, keepLastFrame and output) and converts them to and
 * from a JSON object through the shared CONVERTER. Every key is optional on read, each with its
 * own default, and toJson writes all eight keys back through the optional or boxed put helpers.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class ContentURI {
    public String output;
    public Double positionSec;
    public Integer positionMsec;
    public Boolean keepLastFrame;
    public String repeatType;
    public String requester;
    public Boolean resume;
    public String uri;

    public static class Converter implements JsonConverter<ContentURI> {
        public static final Converter CONVERTER = new Converter();

        @Override
        public ContentURI fromJson(JSONObject jsonObject) {
            // A null JSON object returns null, and toJson likewise returns null for a null
            // argument.
            if (jsonObject == null) {
                return null;
            }
            ContentURI contentURI = new ContentURI();
            contentURI.uri = JsonUtil.optString(jsonObject, "uri", "");
            // positionSec passes -1.0 as its default and positionMsec passes -1, so an object
            // decoded without these keys holds -1.0 and -1 rather than null.
            contentURI.positionSec = JsonUtil.optDouble(jsonObject, "positionSec", -1.0d);
            contentURI.positionMsec = JsonUtil.optInt(jsonObject, "positionMsec", -1);
            contentURI.resume = JsonUtil.optBoolean(jsonObject, "resume", false);
            // requester passes "user" and repeatType passes "off" as their defaults, not "".
            contentURI.requester = JsonUtil.optString(jsonObject, "requester", "user");
            contentURI.repeatType = JsonUtil.optString(jsonObject, "repeatType", "off");
            contentURI.keepLastFrame = JsonUtil.optBoolean(jsonObject, "keepLastFrame", false);
            contentURI.output = JsonUtil.optString(jsonObject, "output", "");
            return contentURI;
        }

        @Override
        public JSONObject toJson(ContentURI contentURI) {
            if (contentURI == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            JsonUtil.putOptionalString(json, "uri", contentURI.uri);
            // The boxed Double and Integer are handed to putDouble and putInteger unchanged.
            JsonUtil.putDouble(json, "positionSec", contentURI.positionSec);
            JsonUtil.putInteger(json, "positionMsec", contentURI.positionMsec);
            JsonUtil.putBoolean(json, "resume", contentURI.resume);
            JsonUtil.putOptionalString(json, "requester", contentURI.requester);
            JsonUtil.putOptionalString(json, "repeatType", contentURI.repeatType);
            JsonUtil.putBoolean(json, "keepLastFrame", contentURI.keepLastFrame);
            JsonUtil.putOptionalString(json, "output", contentURI.output);
            return json;
        }
    }
}
