/*
 * Pairs an API name with its supported versions and converts both to and from JSON, delegating
 * each version to ApiAttribute's Converter.
 */
package com.draratro.mexi.webapi.guide.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

import java.util.List;

/**
 * One API of a service by name, with the versions the device supports.
 */
public class ApiInfo {
    public String name;
    public ApiAttribute[] versions;

    public static class Converter implements JsonConverter<ApiInfo> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public ApiInfo fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            ApiInfo info = new ApiInfo();
            info.name = JsonUtil.getString(json, "name");
            // versions is required, so getArray throws when it is missing or not an array, and the
            // list is never null, so the toArray below needs no null check; an element that is not
            // an object also throws.
            List<ApiAttribute> list = JsonUtil.fromJsonArray(JsonUtil.getArray(json, "versions"),
                    ApiAttribute.Converter.INSTANCE);
            info.versions = list.toArray(new ApiAttribute[list.size()]);
            return info;
        }

        @Override
        public JSONObject toJson(ApiInfo object) {
            if (object == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            JsonUtil.putString(json, "name", object.name);
            // Always writes the key: a null versions field becomes "versions": null, and a null
            // element becomes a JSON null.
            JsonUtil.putArray(json, "versions", JsonUtil.toJsonArray(object.versions, ApiAttribute.Converter.INSTANCE));
            return json;
        }
    }
}
