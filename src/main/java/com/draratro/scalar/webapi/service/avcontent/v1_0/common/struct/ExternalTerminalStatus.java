/*
 * Gives a status snapshot of one external input terminal, with its URI, connection type, active
 * string and label. It converts them to and from a JSONObject through a stateless shared
 * Converter, and it uses the same keys as the matching fields of ExternalTerminal.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class ExternalTerminalStatus {

    /**
     * URI
     */
    public String uri;

    /**
     * Connection type that states how the external input device can be connected.
     */
    public String connection;

    /**
     * This states if the external input terminal is active or not.
     */
    public String active;

    /**
     * Label
     */
    public String label;

    public static class Converter implements JsonConverter<ExternalTerminalStatus> {
        public static final Converter INSTANCE = new Converter();

        public Converter() {
        }

        @Override
        public ExternalTerminalStatus fromJson(JSONObject jsonObject) {
            // A null object gives null, not a struct with empty fields.
            if(jsonObject == null) {
                return null;
            }

            ExternalTerminalStatus obj = new ExternalTerminalStatus();
            // Uri and connection are read with getString and have no fallback, so they are the
            // fields this parser treats as required.
            obj.uri = JsonUtil.getString(jsonObject, "uri");
            obj.connection = JsonUtil.getString(jsonObject, "connection");
            // Active and label fall back to an empty string, so after parsing they are "" rather
            // than null.
            obj.active = JsonUtil.optString(jsonObject, "active", "");
            obj.label = JsonUtil.optString(jsonObject, "label", "");
            return obj;
        }

        @Override
        public JSONObject toJson(ExternalTerminalStatus obj) {
            if(obj == null) {
                return null;
            }

            JSONObject jsonObject = new JSONObject();
            // The plain writer is used for uri and connection and the optional one for the rest,
            // matching the read side so that a parsed object converts back with the same keys.
            JsonUtil.putString(jsonObject, "uri", obj.uri);
            JsonUtil.putString(jsonObject, "connection", obj.connection);
            JsonUtil.putOptString(jsonObject, "active", obj.active);
            JsonUtil.putOptString(jsonObject, "label", obj.label);
            return jsonObject;
        }
    }
}
