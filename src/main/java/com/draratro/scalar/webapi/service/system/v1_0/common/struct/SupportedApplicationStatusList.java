package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

/**
 * Despite the List in its name, an instance holds a single name and a single status.
 */
public class SupportedApplicationStatusList {
    public String name;
    public String status;

    public static class Converter implements JsonConverter<SupportedApplicationStatusList> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public SupportedApplicationStatusList b(JSONObject src) {
            if (src == null) {
                return null;
            }
            SupportedApplicationStatusList obj = new SupportedApplicationStatusList();
            // Both fields use p to read and L to write; a null JSON object gives null instead of
            // an instance.
            obj.name = JsonUtil.p(src, "name");
            obj.status = JsonUtil.p(src, "status");
            return obj;
        }

        @Override
        public JSONObject a(SupportedApplicationStatusList src) {
            if (src == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.L(obj, "name", src.name);
            JsonUtil.L(obj, "status", src.status);
            return obj;
        }
    }
}
