package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

/**
 * Holds only the feature name, the same key SystemSupportedFeature reads, but here through q with
 * an empty-string third argument instead of p.
 */
public class SystemSupportedFeatureName {
    public String name;

    public static class Converter implements JsonConverter<SystemSupportedFeatureName> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public SystemSupportedFeatureName b(JSONObject src) {
            if (src == null) {
                return null;
            }
            SystemSupportedFeatureName obj = new SystemSupportedFeatureName();
            obj.name = JsonUtil.q(src, "name", "");
            return obj;
        }

        @Override
        public JSONObject a(SystemSupportedFeatureName src) {
            if (src == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.F(obj, "name", src.name);
            return obj;
        }
    }
}
