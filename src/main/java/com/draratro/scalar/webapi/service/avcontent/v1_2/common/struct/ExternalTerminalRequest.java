/*
 * Wraps a single terminal URI and converts it to and from a JSON object through the shared
 * CONVERTER; a null argument in either direction returns null.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class ExternalTerminalRequest {
    public String uri;

    public static class Converter implements JsonConverter<ExternalTerminalRequest> {
        public static final Converter CONVERTER = new Converter();

        @Override
        public ExternalTerminalRequest fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            ExternalTerminalRequest externalTerminalRequest = new ExternalTerminalRequest();
            // uri passes null as its default rather than "", so an absent key leaves the field
            // null.
            externalTerminalRequest.uri = JsonUtil.optString(jsonObject, "uri", null);
            return externalTerminalRequest;
        }

        @Override
        public JSONObject toJson(ExternalTerminalRequest externalTerminalRequest) {
            if (externalTerminalRequest == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            // Written with putOptionalString, matching the optional read.
            JsonUtil.putOptionalString(json, "uri", externalTerminalRequest.uri);
            return json;
        }
    }
}
