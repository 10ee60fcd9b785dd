/*
 * Maps a holder with one string, netif, to and from a JSONObject through a stateless Converter
 * shared as INSTANCE. Both directions return null for null input and otherwise produce a new
 * object, reading the source without changing it.
 */
package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class NetworkInterface {
    /**
     * Holds whatever fromJson() read for the netif key; toJson() passes it unchanged to
     * putOptString.
     */
    public String netif;

    public static class Converter implements JsonConverter<NetworkInterface> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public NetworkInterface fromJson(JSONObject src) {
            if (src == null) {
                return null;
            }
            NetworkInterface obj = new NetworkInterface();
            // Read with an empty-string third argument; the matching writer is putOptString, the pair used
            // for every field read through optString.
            obj.netif = JsonUtil.optString(src, "netif", "");
            return obj;
        }

        @Override
        public JSONObject toJson(NetworkInterface src) {
            if (src == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.putOptString(obj, "netif", src.netif);
            return obj;
        }
    }
}
