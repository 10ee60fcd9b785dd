package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

/**
 * active is a String, not a Boolean. Both directions return null for null input.
 */
public class TerminalActiveStatus {
    public String active;
    public String uri;

    public static class Converter implements JsonConverter<TerminalActiveStatus> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public TerminalActiveStatus b(JSONObject obj) {
            if (obj == null) {
                return null;
            }
            TerminalActiveStatus into = new TerminalActiveStatus();
            // Both fields are read with the two-argument p and written with L.
            into.uri = JsonUtil.p(obj, "uri");
            into.active = JsonUtil.p(obj, "active");
            return into;
        }

        @Override
        public JSONObject a(TerminalActiveStatus from) {
            if (from == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.L(obj, "uri", from.uri);
            JsonUtil.L(obj, "active", from.active);
            return obj;
        }
    }
}
