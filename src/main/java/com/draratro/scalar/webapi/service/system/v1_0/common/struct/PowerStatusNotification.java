package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class PowerStatusNotification {
    public String standbyDetail;
    public String status;

    public static class Converter implements JsonConverter<PowerStatusNotification> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public PowerStatusNotification b(JSONObject src) {
            if (src == null) {
                return null;
            }
            PowerStatusNotification obj = new PowerStatusNotification();
            // status uses the p/L pair while standbyDetail uses q/F with an empty-string third
            // argument; keep each field's reader and writer paired.
            obj.status = JsonUtil.p(src, "status");
            obj.standbyDetail = JsonUtil.q(src, "standbyDetail", "");
            return obj;
        }

        @Override
        public JSONObject a(PowerStatusNotification src) {
            if (src == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.L(obj, "status", src.status);
            JsonUtil.F(obj, "standbyDetail", src.standbyDetail);
            return obj;
        }
    }
}
