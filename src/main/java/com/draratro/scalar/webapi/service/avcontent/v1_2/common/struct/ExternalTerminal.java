/*
 * Describes one external terminal, with its URI, connection, title, labels, icon and outputs, and
 * converts it to and from a JSON object through the shared CONVERTER. fromJson and toJson handle
 * the same ten keys in the same order. uri and connection are the only keys read with getString
 * and written with putString, while the rest use the optional helpers.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class ExternalTerminal {
    public String active;
    public String avOutput;
    public String connection;
    public String iconId;
    public String iconUrl;
    public String label;
    public String meta;
    public String[] outputs;
    public String title;
    public String uri;

    public static class Converter implements JsonConverter<ExternalTerminal> {
        public static final Converter CONVERTER = new Converter();

        @Override
        public ExternalTerminal fromJson(JSONObject jsonObject) {
            // A null JSON object returns null, and toJson does the same for a null argument.
            if (jsonObject == null) {
                return null;
            }
            ExternalTerminal externalTerminal = new ExternalTerminal();
            // uri is read without a default, as is connection below.
            externalTerminal.uri = JsonUtil.getString(jsonObject, "uri");
            // title passes null as its default, as does avOutput, so those two stay null when
            // absent, while active, label, meta, iconUrl and iconId pass "".
            externalTerminal.title = JsonUtil.optString(jsonObject, "title", null);
            externalTerminal.connection = JsonUtil.getString(jsonObject, "connection");
            externalTerminal.active = JsonUtil.optString(jsonObject, "active", "");
            externalTerminal.label = JsonUtil.optString(jsonObject, "label", "");
            // outputs passes null as its default, so an absent array leaves the field null rather
            // than empty.
            externalTerminal.outputs = JsonUtil.optStringArray(jsonObject, "outputs", null);
            externalTerminal.meta = JsonUtil.optString(jsonObject, "meta", "");
            externalTerminal.iconUrl = JsonUtil.optString(jsonObject, "iconUrl", "");
            externalTerminal.avOutput = JsonUtil.optString(jsonObject, "avOutput", null);
            externalTerminal.iconId = JsonUtil.optString(jsonObject, "iconId", "");
            return externalTerminal;
        }

        @Override
        public JSONObject toJson(ExternalTerminal externalTerminal) {
            if (externalTerminal == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            // The two required keys use putString, and every other string uses putOptionalString.
            JsonUtil.putString(json, "uri", externalTerminal.uri);
            JsonUtil.putOptionalString(json, "title", externalTerminal.title);
            JsonUtil.putString(json, "connection", externalTerminal.connection);
            JsonUtil.putOptionalString(json, "active", externalTerminal.active);
            JsonUtil.putOptionalString(json, "label", externalTerminal.label);
            JsonUtil.putStringArray(json, "outputs", externalTerminal.outputs);
            JsonUtil.putOptionalString(json, "meta", externalTerminal.meta);
            JsonUtil.putOptionalString(json, "iconUrl", externalTerminal.iconUrl);
            JsonUtil.putOptionalString(json, "avOutput", externalTerminal.avOutput);
            JsonUtil.putOptionalString(json, "iconId", externalTerminal.iconId);
            return json;
        }
    }
}
