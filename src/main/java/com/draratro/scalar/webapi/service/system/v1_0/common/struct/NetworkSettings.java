package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

/**
 * Holds one network interface's settings. dns is the only array; every other field is a single
 * string.
 */
public class NetworkSettings {
    public String   netIf;
    public String   hwAddr;
    public String   ipAddrV4;
    public String   ipAddrV6;
    public String   netmask;
    public String   gateway;
    public String[] dns;

    public static class Converter implements JsonConverter<NetworkSettings> {
        public static final Converter INSTANCE = new Converter();

        // Converts a JSON object into NetworkSettings
        @Override
        public NetworkSettings b(JSONObject json) {
            // A null input gives a null result, not an empty object, so callers must check for
            // null.
            if (json == null) {
                return null;
            } else {
                NetworkSettings obj = new NetworkSettings();
                // The JSON key is all lowercase "netif" while the field is netIf. The writer below
                // uses the same key, so change both together.
                obj.netIf     = JsonUtil.p(json, "netif");
                obj.hwAddr    = JsonUtil.p(json, "hwAddr");
                obj.ipAddrV4  = JsonUtil.p(json, "ipAddrV4");
                obj.ipAddrV6  = JsonUtil.p(json, "ipAddrV6");
                obj.netmask   = JsonUtil.p(json, "netmask");
                obj.gateway   = JsonUtil.p(json, "gateway");
                // dns goes through its own pair of array helpers, on both the read and the write
                // side.
                obj.dns       = JsonUtil.r(json, "dns");

                return obj;
            }
        }

        // Converts NetworkSettings into a JSON object
        @Override
        public JSONObject a(NetworkSettings obj) {
            if (obj == null) {
                return null;
            } else {
                JSONObject json = new JSONObject();
                JsonUtil.L(json, "netif",    obj.netIf);
                JsonUtil.L(json, "hwAddr",   obj.hwAddr);
                JsonUtil.L(json, "ipAddrV4", obj.ipAddrV4);
                JsonUtil.L(json, "ipAddrV6", obj.ipAddrV6);
                JsonUtil.L(json, "netmask",  obj.netmask);
                JsonUtil.L(json, "gateway",  obj.gateway);
                JsonUtil.N(json, "dns",      obj.dns);

                return json;
            }
        }
    }
}
