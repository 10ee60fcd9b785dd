/*
 * Wraps the status string that GetAlexaRegistrationStatusCallback delivers and converts it to and
 * from a JSONObject under the key "status" through a shared Converter.
 */
package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class AlexaRegistrationStatus {
    public String status;

    public static class Converter implements JsonConverter<AlexaRegistrationStatus> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public AlexaRegistrationStatus fromJson(JSONObject obj) {
            // Null input returns null rather than an empty struct, and toJson follows the same
            // rule.
            if (obj == null) {
                return null;
            }
            AlexaRegistrationStatus alexaRegistrationStatus = new AlexaRegistrationStatus();
            alexaRegistrationStatus.status = JsonUtil.getString(obj, "status");
            return alexaRegistrationStatus;
        }

        @Override
        public JSONObject toJson(AlexaRegistrationStatus alexaRegistrationStatus) {
            if (alexaRegistrationStatus == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            // Uses the same key as AlexaInfoNotification.status, so both converters read and write
            // the same shape.
            JsonUtil.putString(obj, "status", alexaRegistrationStatus.status);
            return obj;
        }
    }
}
