package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

/**
 * Four strings, all read with p and written with L under keys that match in both directions.
 */
public class AlexaRegistrationInfo {
    public String authorizationCode;
    public String clientId;
    public String encKey;
    public String redirectUri;

    public static class Converter implements JsonConverter<AlexaRegistrationInfo> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public AlexaRegistrationInfo b(JSONObject obj) {
            if (obj == null) {
                return null;
            }
            AlexaRegistrationInfo alexaRegistrationInfo = new AlexaRegistrationInfo();
            alexaRegistrationInfo.authorizationCode = JsonUtil.p(obj, "authorizationCode");
            // The JSON key is "clientID" with a capital ID, while the field is clientId. The
            // writer below uses the same spelling, so change both together.
            alexaRegistrationInfo.clientId = JsonUtil.p(obj, "clientID");
            alexaRegistrationInfo.redirectUri = JsonUtil.p(obj, "redirectUri");
            alexaRegistrationInfo.encKey = JsonUtil.p(obj, "encKey");
            return alexaRegistrationInfo;
        }

        @Override
        public JSONObject a(AlexaRegistrationInfo alexaRegistrationInfo) {
            if (alexaRegistrationInfo == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.L(obj, "authorizationCode", alexaRegistrationInfo.authorizationCode);
            JsonUtil.L(obj, "clientID", alexaRegistrationInfo.clientId);
            JsonUtil.L(obj, "redirectUri", alexaRegistrationInfo.redirectUri);
            JsonUtil.L(obj, "encKey", alexaRegistrationInfo.encKey);
            return obj;
        }
    }
}
