/*
 * Pairs a notification name with the versions the device can send, and converts both to and from
 * JSON through NotificationAttribute's Converter.
 */
package com.draratro.mexi.webapi.guide.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

import java.util.List;

/**
 * One notification of a service by name, with the versions the device can send.
 */
public class NotificationInfo {
    public String name;
    public NotificationAttribute[] versions;

    public static class Converter implements JsonConverter<NotificationInfo> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public NotificationInfo fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            NotificationInfo info = new NotificationInfo();
            info.name = JsonUtil.getString(json, "name");
            // getArray makes versions required: if it is missing, null or not an array,
            // JsonArgumentException is thrown, so the list below is never null and toArray needs
            // no null check.
            List<NotificationAttribute> list = JsonUtil.fromJsonArray(JsonUtil.getArray(json, "versions"),
                    NotificationAttribute.Converter.INSTANCE);
            info.versions = list.toArray(new NotificationAttribute[list.size()]);
            return info;
        }

        @Override
        public JSONObject toJson(NotificationInfo object) {
            if (object == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            JsonUtil.putString(json, "name", object.name);
            // The key is always present in the output: null versions become JSON null, and a null
            // element inside the array becomes JSON null as well.
            JsonUtil.putArray(json, "versions", JsonUtil.toJsonArray(object.versions, NotificationAttribute.Converter.INSTANCE));
            return json;
        }
    }
}
