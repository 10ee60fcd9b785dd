/*
 * Pairs an API name with its version and converts the pair to and from a JSON object with the keys
 * "name" and "version". Both directions map null input to null. The fields are read with getString
 * and written with putString, not with the opt and optional variants that some other converters
 * use.
 */
package com.draratro.mexi.webapi;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class ApiIdentity {
    public String name;
    public String version;

    public static class Converter implements JsonConverter<ApiIdentity> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public ApiIdentity fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }

            ApiIdentity apiIdentity = new ApiIdentity();
            apiIdentity.name = JsonUtil.getString(json, "name");
            apiIdentity.version = JsonUtil.getString(json, "version");

            return apiIdentity;
        }

        @Override
        public JSONObject toJson(ApiIdentity object) {
            if (object == null) {
                return null;
            }
            
            JSONObject json = new JSONObject();
            JsonUtil.putString(json, "name", object.name);
            JsonUtil.putString(json, "version", object.version);

            return json;
        }
    }
}
