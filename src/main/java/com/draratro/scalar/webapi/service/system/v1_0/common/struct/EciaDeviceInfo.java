package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class EciaDeviceInfo {
    public String deviceId;

    public static class Converter implements JsonConverter<EciaDeviceInfo> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public EciaDeviceInfo b(JSONObject src) {
            if (src == null) {
                return null;
            }
            EciaDeviceInfo obj = new EciaDeviceInfo();
            // Read with p and written with L; change both together so b() and a() stay symmetric.
            obj.deviceId = JsonUtil.p(src, "deviceId");
            return obj;
        }

        @Override
        public JSONObject a(EciaDeviceInfo src) {
            if (src == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.L(obj, "deviceId", src.deviceId);
            return obj;
        }
    }
}
