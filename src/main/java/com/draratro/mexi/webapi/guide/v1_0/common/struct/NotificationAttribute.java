/*
 * Holds one version string of a notification and converts it to and from a JSON object with the
 * single key "version", the same shape that ApiAttribute uses.
 */
package com.draratro.mexi.webapi.guide.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

/**
 * One version of a notification that a service can send.
 */
public class NotificationAttribute {
    public String version;

    public static class Converter implements JsonConverter<NotificationAttribute> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public NotificationAttribute fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            NotificationAttribute attribute = new NotificationAttribute();
            // Required: a missing key, JSON null or a value of another type throws
            // JsonArgumentException.
            attribute.version = JsonUtil.getString(json, "version");
            return attribute;
        }

        @Override
        public JSONObject toJson(NotificationAttribute object) {
            if (object == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            // The key is always written; a null version is written as JSON null.
            JsonUtil.putString(json, "version", object.version);
            return json;
        }
    }
}
