/*
 * Pairs a uuid with an optional containerID and converts them to and from JSON through a stateless
 * Converter that returns null for null input. It has the same shape as the v1_3 class of the same
 * name, but it is a separate type in this package.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct;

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
            // The key "containerID" keeps its capital ID; it must match the write in toJson exactly.
            struct.uuid = JsonUtil.getString(json, "uuid");
            struct.containerID = JsonUtil.optString(json, "containerID", null);
            return struct;
        }

        @Override
        public JSONObject toJson(UpnpOperationInfo struct) {
            if (struct == null) return null;
            JSONObject json = new JSONObject();
            // uuid is written with putString, matching its getString read in fromJson; containerID
            // goes through the opt call.
            JsonUtil.putString(json, "uuid", struct.uuid);
            JsonUtil.putOptString(json, "containerID", struct.containerID);
            return json;
        }
    }

}
