/*
 * Describes an external input terminal: its URI, title, connection type, active flag, label,
 * output names, meta string and icon URL. A stateless shared Converter maps it to and from a
 * JSONObject. Three fields use the plain reader and writer, and the other five use optional
 * helpers with fallbacks.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class ExternalTerminal {

    /**
     * URI for the external input terminal
     */
    public String uri;

    /**
     * Title of the external input
     */
    public String title;

    /**
     * This identifies how the external input device can be connected (HDMI, non HDMI, etc).
     */
    public String connection;

    /**
     * This states if the external input terminal is active or not.
     */
    public String active;

    /**
     * Label, meta and iconUrl have no field comment. fromJson gives each of them an empty-string
     * fallback.
     */
    public String label;

    /**
     * Array List of available output terminals
     */
    public String[] outputs;

    public String meta;

    public String iconUrl;

    public static class Converter implements JsonConverter<ExternalTerminal> {
        public static final Converter INSTANCE = new Converter();

        public Converter() {
        }

        @Override
        public ExternalTerminal fromJson(JSONObject jsonObject) {
            if(jsonObject == null) {
                return null;
            }

            ExternalTerminal obj = new ExternalTerminal();
            // Uri, title and connection are read with getString and have no fallback, so they are
            // the fields this parser treats as required.
            obj.uri = JsonUtil.getString(jsonObject, "uri");
            obj.title = JsonUtil.getString(jsonObject, "title");
            obj.connection = JsonUtil.getString(jsonObject, "connection");
            // Active is kept as a string rather than a boolean and falls back to "", so callers
            // compare text instead of testing a flag.
            obj.active = JsonUtil.optString(jsonObject, "active", "");
            obj.label = JsonUtil.optString(jsonObject, "label", "");
            // The outputs fallback is null, so a terminal parsed without an outputs value needs a
            // null check before its length is read or it is looped over.
            obj.outputs = JsonUtil.optStringArray(jsonObject, "outputs", null);
            obj.meta = JsonUtil.optString(jsonObject, "meta", "");
            obj.iconUrl = JsonUtil.optString(jsonObject, "iconUrl", "");
            return obj;
        }

        @Override
        public JSONObject toJson(ExternalTerminal obj) {
            if(obj == null) {
                return null;
            }

            JSONObject jsonObject = new JSONObject();
            // The same three required fields are written with the plain writer, keeping toJson in
            // step with fromJson.
            JsonUtil.putString(jsonObject, "uri", obj.uri);
            JsonUtil.putString(jsonObject, "title", obj.title);
            JsonUtil.putString(jsonObject, "connection", obj.connection);
            JsonUtil.putOptString(jsonObject, "active", obj.active);
            JsonUtil.putOptString(jsonObject, "label", obj.label);
            // The string array goes through the optional array writer, the counterpart of
            // optStringArray in fromJson.
            JsonUtil.putOptStringArray(jsonObject, "outputs", obj.outputs);
            JsonUtil.putOptString(jsonObject, "meta", obj.meta);
            JsonUtil.putOptString(jsonObject, "iconUrl", obj.iconUrl);
            return jsonObject;
        }
    }
}
