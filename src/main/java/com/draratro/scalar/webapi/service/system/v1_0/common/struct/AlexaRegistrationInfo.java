/*
 * Groups an authorization code, a client id, a redirect URI and an encKey string, and maps them to
 * and from a JSONObject through a shared Converter. Null input yields null output in both
 * directions.
 */
package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

/**
 * Four strings, all read with getString and written with putString under keys that match in both directions.
 */
public class AlexaRegistrationInfo {
    public String authorizationCode;
    /**
     * Uses the JSON key "clientID", with a capital ID, while redirectUri keeps its field name as
     * its key.
     */
    public String clientId;
    /**
     * Uses the same key name as AlexaDeviceEncKey.encKey, so both converters read and write that
     * value under one name.
     */
    public String encKey;
    public String redirectUri;

    public static class Converter implements JsonConverter<AlexaRegistrationInfo> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public AlexaRegistrationInfo fromJson(JSONObject obj) {
            if (obj == null) {
                return null;
            }
            AlexaRegistrationInfo alexaRegistrationInfo = new AlexaRegistrationInfo();
            // Keys are read in a different order from the field declarations, which does not
            // matter for a JSONObject lookup.
            alexaRegistrationInfo.authorizationCode = JsonUtil.getString(obj, "authorizationCode");
            alexaRegistrationInfo.clientId = JsonUtil.getString(obj, "clientID");
            alexaRegistrationInfo.redirectUri = JsonUtil.getString(obj, "redirectUri");
            alexaRegistrationInfo.encKey = JsonUtil.getString(obj, "encKey");
            return alexaRegistrationInfo;
        }

        @Override
        public JSONObject toJson(AlexaRegistrationInfo alexaRegistrationInfo) {
            if (alexaRegistrationInfo == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.putString(obj, "authorizationCode", alexaRegistrationInfo.authorizationCode);
            JsonUtil.putString(obj, "clientID", alexaRegistrationInfo.clientId);
            JsonUtil.putString(obj, "redirectUri", alexaRegistrationInfo.redirectUri);
            JsonUtil.putString(obj, "encKey", alexaRegistrationInfo.encKey);
            return obj;
        }
    }
}
