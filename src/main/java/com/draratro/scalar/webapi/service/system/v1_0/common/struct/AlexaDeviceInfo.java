/*
 * Carries three strings, productId, dsn and codeChallenge, and converts them to and from a
 * JSONObject. Both directions return null for null input.
 */
package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class AlexaDeviceInfo {
    public String codeChallenge;
    public String dsn;
    /**
     * Maps to the JSON key "productID", with a capital ID rather than the field name, when reading
     * and when writing.
     */
    public String productId;

    public static class Converter implements JsonConverter<AlexaDeviceInfo> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public AlexaDeviceInfo fromJson(JSONObject obj) {
            if (obj == null) {
                return null;
            }
            AlexaDeviceInfo alexaDeviceInfo = new AlexaDeviceInfo();
            // The fields are read here and written in toJson in a different order from their
            // declarations. A JSONObject does not depend on key order, so either order gives the
            // same content.
            alexaDeviceInfo.productId = JsonUtil.getString(obj, "productID");
            alexaDeviceInfo.dsn = JsonUtil.getString(obj, "dsn");
            alexaDeviceInfo.codeChallenge = JsonUtil.getString(obj, "codeChallenge");
            return alexaDeviceInfo;
        }

        @Override
        public JSONObject toJson(AlexaDeviceInfo alexaDeviceInfo) {
            if (alexaDeviceInfo == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.putString(obj, "productID", alexaDeviceInfo.productId);
            JsonUtil.putString(obj, "dsn", alexaDeviceInfo.dsn);
            JsonUtil.putString(obj, "codeChallenge", alexaDeviceInfo.codeChallenge);
            return obj;
        }
    }
}
