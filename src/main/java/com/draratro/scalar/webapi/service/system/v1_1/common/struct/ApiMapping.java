/*
 * Describes a service together with optional get, set and command ApiInfo entries and target
 * strings, converted by the nested Converter. Nested objects are delegated to ApiInfo.Converter.
 * Because that converter maps null to null in both directions, a missing object becomes a null
 * field on read, and a null field is handed to putOptObject on write.
 */
package com.draratro.scalar.webapi.service.system.v1_1.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class ApiMapping {
    public String service;
    public ApiInfo getApi;
    public ApiInfo setApi;
    public ApiInfo commandApi;
    public String target;
    public String targetSuppl;

    public static class Converter implements JsonConverter<ApiMapping> {
        public static final Converter instance = new Converter();

        @Override
        public ApiMapping fromJson(JSONObject object) {
            if (object == null) {
                return null;
            }
            ApiMapping result = new ApiMapping();
            result.service = JsonUtil.getString(object, "service");
            // optObject with a null default feeds ApiInfo's fromJson, which returns null, so an
            // absent getApi key leaves the field null rather than holding an empty ApiInfo.
            result.getApi = ApiInfo.Converter.instance.fromJson(JsonUtil.optObject(object, "getApi", null));
            result.setApi = ApiInfo.Converter.instance.fromJson(JsonUtil.optObject(object, "setApi", null));
            result.commandApi = ApiInfo.Converter.instance.fromJson(JsonUtil.optObject(object, "commandApi", null));
            // target and targetSuppl are read with an empty-string default instead of null.
            result.target = JsonUtil.optString(object, "target", "");
            result.targetSuppl = JsonUtil.optString(object, "targetSuppl", "");
            return result;
        }

        @Override
        public JSONObject toJson(ApiMapping input) {
            if (input == null) {
                return null;
            }
            JSONObject object = new JSONObject();
            JsonUtil.putString(object, "service", input.service);
            JsonUtil.putOptObject(object, "getApi", ApiInfo.Converter.instance.toJson(input.getApi));
            JsonUtil.putOptObject(object, "setApi", ApiInfo.Converter.instance.toJson(input.setApi));
            JsonUtil.putOptObject(object, "commandApi", ApiInfo.Converter.instance.toJson(input.commandApi));
            JsonUtil.putOptString(object, "target", input.target);
            JsonUtil.putOptString(object, "targetSuppl", input.targetSuppl);
            return object;
        }
    }
}
