/*
 * Name and version pair converted to and from JSON by the nested Converter. ApiMapping and
 * ApiMappingUpdate call its instance for their getApi, setApi and commandApi members, and it
 * returns null for null input so absent nested objects stay null.
 */
package com.draratro.scalar.webapi.service.system.v1_1.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class ApiInfo {
    public String name;
    public String version;

    public static class Converter implements JsonConverter<ApiInfo> {
        public static final Converter instance = new Converter();

        @Override
        public ApiInfo fromJson(JSONObject object) {
            if (object == null) {
                return null;
            }
            ApiInfo result = new ApiInfo();
            // Both keys go through getString, with no default.
            result.name = JsonUtil.getString(object, "name");
            result.version = JsonUtil.getString(object, "version");
            return result;
        }

        @Override
        public JSONObject toJson(ApiInfo input) {
            if (input == null) {
                return null;
            }
            JSONObject object = new JSONObject();
            JsonUtil.putString(object, "name", input.name);
            JsonUtil.putString(object, "version", input.version);
            return object;
        }
    }
}
