/*
 * Carries one request string, network, between a JSONObject and a holder through a stateless
 * Converter shared as INSTANCE. fromJson() and toJson() each return null when handed null.
 * Otherwise each creates a new object holding only the network key.
 */
package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class SWUpdateInfoRequest {
    public String network;

    public static class Converter implements JsonConverter<SWUpdateInfoRequest> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public SWUpdateInfoRequest fromJson(JSONObject src) {
            if (src == null) {
                return null;
            }
            SWUpdateInfoRequest obj = new SWUpdateInfoRequest();
            // network is read with optString and an empty-string third argument and written with putOptString, the
            // same pairing as NetworkInterface.netif.
            obj.network = JsonUtil.optString(src, "network", "");
            return obj;
        }

        @Override
        public JSONObject toJson(SWUpdateInfoRequest src) {
            if (src == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            // The key here must stay the same as the one fromJson() reads.
            JsonUtil.putOptString(obj, "network", src.network);
            return obj;
        }
    }
}
