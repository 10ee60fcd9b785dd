/*
 * Converts a holder of one name string to and from a JSONObject through a stateless Converter
 * shared as INSTANCE. Each method returns null for null input. Otherwise fromJson() fills a new
 * holder from the name key, and toJson() writes that key into a new object.
 */
package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

/**
 * Holds only the feature name, the same key SystemSupportedFeature reads, but here through optString with
 * an empty-string third argument instead of getString.
 */
public class SystemSupportedFeatureName {
    /**
     * toJson() passes this value unchanged to putOptString, the writer paired with optString.
     */
    public String name;

    public static class Converter implements JsonConverter<SystemSupportedFeatureName> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public SystemSupportedFeatureName fromJson(JSONObject src) {
            if (src == null) {
                return null;
            }
            SystemSupportedFeatureName obj = new SystemSupportedFeatureName();
            obj.name = JsonUtil.optString(src, "name", "");
            return obj;
        }

        @Override
        public JSONObject toJson(SystemSupportedFeatureName src) {
            if (src == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.putOptString(obj, "name", src.name);
            return obj;
        }
    }
}
