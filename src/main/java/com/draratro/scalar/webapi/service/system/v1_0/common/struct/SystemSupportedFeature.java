package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class SystemSupportedFeature {
    public String name;
    public Boolean supported;
    public String value;

    public static class Converter implements JsonConverter<SystemSupportedFeature> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public SystemSupportedFeature fromJson(JSONObject src) {
            if (src == null) {
                return null;
            }
            SystemSupportedFeature obj = new SystemSupportedFeature();
            obj.name = JsonUtil.getString(src, "name");
            // supported is a boxed Boolean read with getBoolean and written with putBoolean, the same pair
            // SettingsTree uses for isAvailable.
            obj.supported = JsonUtil.getBoolean(src, "supported");
            // value alone passes a third argument to optString, an empty string, and is written back with
            // putOptString.
            obj.value = JsonUtil.optString(src, "value", "");
            return obj;
        }

        @Override
        public JSONObject toJson(SystemSupportedFeature src) {
            if (src == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.putString(obj, "name", src.name);
            JsonUtil.putBoolean(obj, "supported", src.supported);
            JsonUtil.putOptString(obj, "value", src.value);
            return obj;
        }
    }
}
