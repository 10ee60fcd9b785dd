/*
 * Converts the list of service names for getSupportedApiInfo to and from JSON; the list is the
 * only member, and it is optional in both directions.
 */
package com.draratro.mexi.webapi.guide.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

/**
 * The parameter of getSupportedApiInfo: the services to describe. A null list asks for all of
 * them.
 */
public class ApiInfoRequest {
    public String[] services;

    public static class Converter implements JsonConverter<ApiInfoRequest> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public ApiInfoRequest fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            ApiInfoRequest request = new ApiInfoRequest();
            // A missing or JSON-null key gives null; any element that is not a string throws, for
            // example "not a string: services[0]".
            request.services = JsonUtil.optStringArray(json, "services", null);
            return request;
        }

        @Override
        public JSONObject toJson(ApiInfoRequest object) {
            if (object == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            // With null services the key is left out, giving {} rather than "services": null.
            JsonUtil.putOptStringArray(json, "services", object.services);
            return json;
        }
    }
}
