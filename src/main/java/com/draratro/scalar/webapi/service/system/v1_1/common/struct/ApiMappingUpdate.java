/*
 * Carries the same service, ApiInfo and target members as ApiMapping plus uri and currentValue,
 * and converts them through the nested Converter. Only service is read with getString and written
 * with putString; every other member goes through the opt variants, with nested ApiInfo objects
 * delegated to ApiInfo.Converter. SettingsUpdate.Converter calls this converter for its
 * apiMappingUpdate member.
 */
package com.draratro.scalar.webapi.service.system.v1_1.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class ApiMappingUpdate {
    public String service;
    public ApiInfo getApi;
    public ApiInfo setApi;
    public ApiInfo commandApi;
    public String target;
    public String targetSuppl;
    public String uri;
    public String currentValue;

    public static class Converter implements JsonConverter<ApiMappingUpdate> {
        public static final Converter instance = new Converter();

        @Override
        public ApiMappingUpdate fromJson(JSONObject object) {
            if (object == null) {
                return null;
            }
            ApiMappingUpdate result = new ApiMappingUpdate();
            result.service = JsonUtil.getString(object, "service");
            // A missing getApi, setApi or commandApi key yields null here, since optObject is
            // given a null default and ApiInfo's fromJson returns null for null.
            result.getApi = ApiInfo.Converter.instance.fromJson(JsonUtil.optObject(object, "getApi", null));
            result.setApi = ApiInfo.Converter.instance.fromJson(JsonUtil.optObject(object, "setApi", null));
            result.commandApi = ApiInfo.Converter.instance.fromJson(JsonUtil.optObject(object, "commandApi", null));
            result.target = JsonUtil.optString(object, "target", "");
            result.targetSuppl = JsonUtil.optString(object, "targetSuppl", "");
            // Like the target fields, uri and currentValue are read with an empty-string default,
            // so a reader sees an empty string rather than null when the key is absent.
            result.uri = JsonUtil.optString(object, "uri", "");
            result.currentValue = JsonUtil.optString(object, "currentValue", "");
            return result;
        }

        @Override
        public JSONObject toJson(ApiMappingUpdate input) {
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
            JsonUtil.putOptString(object, "uri", input.uri);
            JsonUtil.putOptString(object, "currentValue", input.currentValue);
            return object;
        }
    }
}
