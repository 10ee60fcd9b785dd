/*
 * Holds one version string of an API and converts it to and from a JSON object with the single key
 * "version"; a null input gives a null output in both directions.
 */
package com.draratro.mexi.webapi.guide.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

/**
 * One version of an API that a service supports.
 */
public class ApiAttribute {
    public String version;

    public static class Converter implements JsonConverter<ApiAttribute> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public ApiAttribute fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            ApiAttribute attribute = new ApiAttribute();
            // Required: a missing key, JSON null or a non-string value throws
            // JsonArgumentException.
            attribute.version = JsonUtil.getString(json, "version");
            return attribute;
        }

        @Override
        public JSONObject toJson(ApiAttribute object) {
            if (object == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            // putString always writes the key, so a null version comes out as "version": null.
            JsonUtil.putString(json, "version", object.version);
            return json;
        }
    }
}
