/*
 * Carries one network interface's settings as plain public fields and converts them to and from a
 * JSON object through the nested Converter. Both directions use the same seven keys, and each
 * returns null for null input rather than an empty result.
 */
package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class NetworkSettings {
    /**
     * The JSON key is "netif", all lower case, while every other key here matches its field name
     * exactly, so renaming this field does not change the key that fromJson and toJson use.
     */
    public String   netIf;
    public String   hwAddr;
    public String   ipAddrV4;
    public String   ipAddrV6;
    public String   netmask;
    public String   gateway;
    /**
     * DNS servers travel as one JSON string array under "dns", handled by getStringArray and
     * putStringArray rather than the single-string calls used for the other fields.
     */
    public String[] dns;

    public static class Converter implements JsonConverter<NetworkSettings> {
        /**
         * Converter has no fields, so this single instance can be shared by every caller.
         */
        public static final Converter INSTANCE = new Converter();

        // Converts a JSON object into NetworkSettings
        @Override
        public NetworkSettings fromJson(JSONObject json) {
            if (json == null) {
                return null;
            } else {
                NetworkSettings obj = new NetworkSettings();
                obj.netIf     = JsonUtil.getString(json, "netif");
                obj.hwAddr    = JsonUtil.getString(json, "hwAddr");
                obj.ipAddrV4  = JsonUtil.getString(json, "ipAddrV4");
                obj.ipAddrV6  = JsonUtil.getString(json, "ipAddrV6");
                obj.netmask   = JsonUtil.getString(json, "netmask");
                obj.gateway   = JsonUtil.getString(json, "gateway");
                obj.dns       = JsonUtil.getStringArray(json, "dns");

                return obj;
            }
        }

        // Converts NetworkSettings into a JSON object
        @Override
        public JSONObject toJson(NetworkSettings obj) {
            if (obj == null) {
                return null;
            } else {
                JSONObject json = new JSONObject();
                JsonUtil.putString(json, "netif",    obj.netIf);
                JsonUtil.putString(json, "hwAddr",   obj.hwAddr);
                JsonUtil.putString(json, "ipAddrV4", obj.ipAddrV4);
                JsonUtil.putString(json, "ipAddrV6", obj.ipAddrV6);
                JsonUtil.putString(json, "netmask",  obj.netmask);
                JsonUtil.putString(json, "gateway",  obj.gateway);
                JsonUtil.putStringArray(json, "dns",      obj.dns);

                return json;
            }
        }
    }
}
