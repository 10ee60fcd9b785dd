package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class NetworkInterface {
    public String netif;

    public static class Converter implements JsonConverter<NetworkInterface> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public NetworkInterface b(JSONObject src) {
            if (src == null) {
                return null;
            }
            NetworkInterface obj = new NetworkInterface();
            // Read with an empty-string third argument; the matching writer is F, the pair used
            // for every field read through q.
            obj.netif = JsonUtil.q(src, "netif", "");
            return obj;
        }

        @Override
        public JSONObject a(NetworkInterface src) {
            if (src == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.F(obj, "netif", src.netif);
            return obj;
        }
    }
}
