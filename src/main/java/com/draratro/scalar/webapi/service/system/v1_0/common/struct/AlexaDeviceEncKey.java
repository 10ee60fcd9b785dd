/*
 * Wraps one key string and converts it to and from a JSONObject with a Converter that has no
 * instance state. The same "encKey" name also appears as a key in AlexaRegistrationInfo, and both
 * classes read and write it with getString and putString.
 */
package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

/**
 * A single-field struct; encKey is read with getString and written with putString under the "encKey" key.
 */
public class AlexaDeviceEncKey {
    public String encKey;

    public static class Converter implements JsonConverter<AlexaDeviceEncKey> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public AlexaDeviceEncKey fromJson(JSONObject obj) {
            // Null input gives null output here and in toJson, so a missing object never turns
            // into an empty struct.
            if (obj == null) {
                return null;
            }
            AlexaDeviceEncKey alexaDeviceEncKey = new AlexaDeviceEncKey();
            alexaDeviceEncKey.encKey = JsonUtil.getString(obj, "encKey");
            return alexaDeviceEncKey;
        }

        @Override
        public JSONObject toJson(AlexaDeviceEncKey alexaDeviceEncKey) {
            if (alexaDeviceEncKey == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.putString(obj, "encKey", alexaDeviceEncKey.encKey);
            return obj;
        }
    }
}
