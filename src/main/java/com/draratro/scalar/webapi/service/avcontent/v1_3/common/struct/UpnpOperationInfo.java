/*
 * Pairs a uuid with an optional containerID for a v1_3 content source and converts them to and
 * from JSON. The Converter holds no state and returns null for null input.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_3.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class UpnpOperationInfo {
    public String containerID;

    public String uuid;

    public static class Converter implements JsonConverter<UpnpOperationInfo> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public UpnpOperationInfo fromJson(JSONObject json) {
            if (json == null) return null;
            UpnpOperationInfo struct = new UpnpOperationInfo();
            // uuid is read without a default, while containerID defaults to null; toJson mirrors
            // this with putString and putOptString.
            struct.uuid = JsonUtil.getString(json, "uuid");
            struct.containerID = JsonUtil.optString(json, "containerID", null);
            return struct;
        }

        @Override
        public JSONObject toJson(UpnpOperationInfo struct) {
            if (struct == null) return null;
            JSONObject json = new JSONObject();
            JsonUtil.putString(json, "uuid", struct.uuid);
            JsonUtil.putOptString(json, "containerID", struct.containerID);
            return json;
        }
    }
}
