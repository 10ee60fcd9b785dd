package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class SWUpdateInfoRequest {
    public String network;

    public static class Converter implements JsonConverter<SWUpdateInfoRequest> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public SWUpdateInfoRequest b(JSONObject src) {
            if (src == null) {
                return null;
            }
            SWUpdateInfoRequest obj = new SWUpdateInfoRequest();
            // network is read with q and an empty-string third argument and written with F, the
            // same pairing as NetworkInterface.netif.
            obj.network = JsonUtil.q(src, "network", "");
            return obj;
        }

        @Override
        public JSONObject a(SWUpdateInfoRequest src) {
            if (src == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.F(obj, "network", src.network);
            return obj;
        }
    }
}
