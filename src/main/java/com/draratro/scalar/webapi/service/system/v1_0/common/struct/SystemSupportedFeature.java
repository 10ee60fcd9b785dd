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
        public SystemSupportedFeature b(JSONObject src) {
            if (src == null) {
                return null;
            }
            SystemSupportedFeature obj = new SystemSupportedFeature();
            obj.name = JsonUtil.p(src, "name");
            // supported is a boxed Boolean read with e and written with J, the same pair
            // SettingsTree uses for isAvailable.
            obj.supported = JsonUtil.e(src, "supported");
            // value alone passes a third argument to q, an empty string, and is written back with
            // F.
            obj.value = JsonUtil.q(src, "value", "");
            return obj;
        }

        @Override
        public JSONObject a(SystemSupportedFeature src) {
            if (src == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.L(obj, "name", src.name);
            JsonUtil.J(obj, "supported", src.supported);
            JsonUtil.F(obj, "value", src.value);
            return obj;
        }
    }
}
