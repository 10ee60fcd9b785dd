/*
 * Holds one name string and one status string and converts them to and from a JSONObject through a
 * stateless Converter shared as INSTANCE. fromJson() reads the keys in the order name, then
 * status, and toJson() writes them in that same order, which keeps the two methods easy to compare
 * when a field is added.
 */
package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class SupportedApplicationStatusList {
    public String name;
    public String status;

    public static class Converter implements JsonConverter<SupportedApplicationStatusList> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public SupportedApplicationStatusList fromJson(JSONObject src) {
            if (src == null) {
                return null;
            }
            SupportedApplicationStatusList obj = new SupportedApplicationStatusList();
            // Both fields use getString to read and putString to write; a null JSON object gives null instead of
            // an instance.
            obj.name = JsonUtil.getString(src, "name");
            obj.status = JsonUtil.getString(src, "status");
            return obj;
        }

        @Override
        public JSONObject toJson(SupportedApplicationStatusList src) {
            if (src == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            // Both keys must match the ones fromJson() reads.
            JsonUtil.putString(obj, "name", src.name);
            JsonUtil.putString(obj, "status", src.status);
            return obj;
        }
    }
}
