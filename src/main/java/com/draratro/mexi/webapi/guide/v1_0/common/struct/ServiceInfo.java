/*
 * Converts one service description to and from JSON. Only the service name is required; protocols,
 * apis and notifications are optional in both directions, so a key that is absent on reading
 * becomes a null field and is left out again on writing. Nested entries go through the Converters
 * of ApiInfo and NotificationInfo.
 */
package com.draratro.mexi.webapi.guide.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

import java.util.List;

/**
 * One service of the device as getSupportedApiInfo describes it: its name, the transports it
 * takes ("xhrpost:jsonizer", "websocket:jsonizer"), its APIs and its notifications. A list the
 * device leaves out stays null.
 */
public class ServiceInfo {
    public String service;
    public String[] protocols;
    public ApiInfo[] apiInfo;
    public NotificationInfo[] notificationInfo;

    public static class Converter implements JsonConverter<ServiceInfo> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public ServiceInfo fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            ServiceInfo info = new ServiceInfo();
            // The only required member: a missing, null or non-string "service" throws
            // JsonArgumentException.
            info.service = JsonUtil.getString(json, "service");
            info.protocols = JsonUtil.optStringArray(json, "protocols", null);
            // optArray yields null for an absent key, fromJsonArray turns that null into a null
            // list, and the ternary below keeps it null instead of calling toArray.
            List<ApiInfo> apis = JsonUtil.fromJsonArray(JsonUtil.optArray(json, "apis", null),
                    ApiInfo.Converter.INSTANCE);
            // The field name apiInfo maps to the JSON key "apis", and notificationInfo maps to
            // "notifications".
            info.apiInfo = apis == null ? null : apis.toArray(new ApiInfo[apis.size()]);
            List<NotificationInfo> notifications = JsonUtil.fromJsonArray(
                    JsonUtil.optArray(json, "notifications", null), NotificationInfo.Converter.INSTANCE);
            info.notificationInfo = notifications == null ? null
                    : notifications.toArray(new NotificationInfo[notifications.size()]);
            return info;
        }

        @Override
        public JSONObject toJson(ServiceInfo object) {
            if (object == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            JsonUtil.putString(json, "service", object.service);
            JsonUtil.putOptStringArray(json, "protocols", object.protocols);
            // putOptArray leaves the key out when toJsonArray returns null for a null field, so a
            // round trip keeps an absent list absent rather than writing null.
            JsonUtil.putOptArray(json, "apis", JsonUtil.toJsonArray(object.apiInfo, ApiInfo.Converter.INSTANCE));
            JsonUtil.putOptArray(json, "notifications",
                    JsonUtil.toJsonArray(object.notificationInfo, NotificationInfo.Converter.INSTANCE));
            return json;
        }
    }
}
