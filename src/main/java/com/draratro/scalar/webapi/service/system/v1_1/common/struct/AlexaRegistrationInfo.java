/*
 * Holds five string fields and converts them to and from a JSONObject through the nested
 * Converter, whose shared instance is the entry point. fromJson and toJson mirror each other key
 * by key, so a value read in survives a round trip. Both return null for null input.
 */
package com.draratro.scalar.webapi.service.system.v1_1.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class AlexaRegistrationInfo {
    public String authorizationCode;
    public String clientId;
    public String redirectUri;
    public String encKey;
    public String timeZone;

    public static class Converter implements JsonConverter<AlexaRegistrationInfo> {
        public static final Converter instance = new Converter();

        @Override
        public AlexaRegistrationInfo fromJson(JSONObject object) {
            if (object == null) {
                return null;
            }
            AlexaRegistrationInfo result = new AlexaRegistrationInfo();
            // Every key here is read with getString; none is read with an optString default.
            result.authorizationCode = JsonUtil.getString(object, "authorizationCode");
            // The Java field is clientId but the JSON key is clientID, and both directions must
            // keep that exact casing or the value is lost.
            result.clientId = JsonUtil.getString(object, "clientID");
            result.redirectUri = JsonUtil.getString(object, "redirectUri");
            result.encKey = JsonUtil.getString(object, "encKey");
            result.timeZone = JsonUtil.getString(object, "timeZone");
            return result;
        }

        @Override
        public JSONObject toJson(AlexaRegistrationInfo input) {
            if (input == null) {
                return null;
            }
            JSONObject object = new JSONObject();
            JsonUtil.putString(object, "authorizationCode", input.authorizationCode);
            JsonUtil.putString(object, "clientID", input.clientId);
            JsonUtil.putString(object, "redirectUri", input.redirectUri);
            JsonUtil.putString(object, "encKey", input.encKey);
            JsonUtil.putString(object, "timeZone", input.timeZone);
            return object;
        }
    }
}
