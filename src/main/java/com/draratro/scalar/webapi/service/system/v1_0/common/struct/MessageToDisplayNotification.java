package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

/**
 * Carries two strings, type and messageId, both read with p and written with L.
 */
public class MessageToDisplayNotification {
    public String messageId;
    public String type;

    public static class Converter implements JsonConverter<MessageToDisplayNotification> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public MessageToDisplayNotification b(JSONObject src) {
            // A null JSON object yields null, so callers must check for it before touching the
            // fields.
            if (src == null) {
                return null;
            }
            MessageToDisplayNotification obj = new MessageToDisplayNotification();
            obj.type = JsonUtil.p(src, "type");
            obj.messageId = JsonUtil.p(src, "messageId");
            return obj;
        }

        @Override
        public JSONObject a(MessageToDisplayNotification src) {
            if (src == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.L(obj, "type", src.type);
            JsonUtil.L(obj, "messageId", src.messageId);
            return obj;
        }
    }
}
