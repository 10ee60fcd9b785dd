/*
 * Pairs a target string with a value string and converts them to and from a JSONObject under keys
 * of the same names. Both directions return null for null input. Its fields and keys match
 * IlluminationSettingsValue, though the two are separate types.
 */
package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class ClientInfo {
    public String target;
    public String value;

    public static class Converter implements JsonConverter<ClientInfo> {
        /**
         * The converter has no instance state, so a single shared instance is enough.
         */
        public static final Converter INSTANCE = new Converter();

        @Override
        public ClientInfo fromJson(JSONObject obj) {
            if (obj == null) {
                return null;
            }
            ClientInfo clientInfo = new ClientInfo();
            clientInfo.target = JsonUtil.getString(obj, "target");
            clientInfo.value = JsonUtil.getString(obj, "value");
            return clientInfo;
        }

        @Override
        public JSONObject toJson(ClientInfo clientInfo) {
            if (clientInfo == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.putString(obj, "target", clientInfo.target);
            JsonUtil.putString(obj, "value", clientInfo.value);
            return obj;
        }
    }
}
