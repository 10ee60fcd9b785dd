/*
 * Wraps the status string that AlexaRegistrationStatusHandler receives and converts it to and from
 * a JSONObject under the key "status". It matches AlexaRegistrationStatus field for field but is a
 * separate type.
 */
package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class AlexaInfoNotification {
    public String status;

    public static class Converter implements JsonConverter<AlexaInfoNotification> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public AlexaInfoNotification fromJson(JSONObject obj) {
            // Null in gives null out, and toJson keeps the same rule, so a null value stays null
            // when converted in either direction.
            if (obj == null) {
                return null;
            }
            AlexaInfoNotification alexaInfoNotification = new AlexaInfoNotification();
            alexaInfoNotification.status = JsonUtil.getString(obj, "status");
            return alexaInfoNotification;
        }

        @Override
        public JSONObject toJson(AlexaInfoNotification alexaInfoNotification) {
            if (alexaInfoNotification == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.putString(obj, "status", alexaInfoNotification.status);
            return obj;
        }
    }
}
