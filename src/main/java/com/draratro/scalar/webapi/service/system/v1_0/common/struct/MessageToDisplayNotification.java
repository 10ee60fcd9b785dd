/*
 * Converts a two-string notification between a JSONObject and a public-field holder through a
 * stateless Converter shared as INSTANCE. fromJson() reads the keys into a new holder and toJson()
 * writes them into a new JSONObject in the same order, type before messageId. Both methods return
 * null when given null.
 */
package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

/**
 * Carries two strings, type and messageId, both read with getString and written with putString.
 */
public class MessageToDisplayNotification {
    public String messageId;
    public String type;

    public static class Converter implements JsonConverter<MessageToDisplayNotification> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public MessageToDisplayNotification fromJson(JSONObject src) {
            // A null source yields null rather than an empty holder, so callers must check the
            // result before reading its fields.
            if (src == null) {
                return null;
            }
            MessageToDisplayNotification obj = new MessageToDisplayNotification();
            obj.type = JsonUtil.getString(src, "type");
            obj.messageId = JsonUtil.getString(src, "messageId");
            return obj;
        }

        @Override
        public JSONObject toJson(MessageToDisplayNotification src) {
            if (src == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.putString(obj, "type", src.type);
            JsonUtil.putString(obj, "messageId", src.messageId);
            return obj;
        }
    }
}
