/*
 * Converts a terminal's active status, a uri and an active string, to and from a JSONObject.
 * fromJson reads uri then active, and toJson writes them in the same order; both return null for
 * null input.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class TerminalActiveStatus {
    /**
     * active is a String, not a Boolean, and is stored and written back exactly as read.
     */
    public String active;
    public String uri;

    public static class Converter implements JsonConverter<TerminalActiveStatus> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public TerminalActiveStatus fromJson(JSONObject obj) {
            if (obj == null) {
                return null;
            }
            TerminalActiveStatus into = new TerminalActiveStatus();
            // Both fields are read with the two-argument getString and written with putString.
            into.uri = JsonUtil.getString(obj, "uri");
            into.active = JsonUtil.getString(obj, "active");
            return into;
        }

        @Override
        public JSONObject toJson(TerminalActiveStatus from) {
            if (from == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.putString(obj, "uri", from.uri);
            JsonUtil.putString(obj, "active", from.active);
            return obj;
        }
    }
}
