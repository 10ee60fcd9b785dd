/*
 * Collects a device's identity and system details as nineteen string fields and converts them to
 * and from a JSON object through the nested Converter. Every field is read with optString and an
 * empty-string default and written with putOptString, so unlike the storage and network structs no
 * key here is read with a get call. Each method returns null for null input and otherwise builds a
 * new object field by field, in declaration order.
 */
package com.draratro.scalar.webapi.service.system.v1_3.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class SystemInformation {
    /**
     * An object built directly leaves these fields null; the empty string named in these comments
     * comes from the optString default in fromJson.
     */
    public String product;          // string : default : ""
    public String region;           // string : default : ""
    public String language;         // string : default : ""
    public String model;            // string : default : ""
    public String serial;           // string : default : ""
    public String macAddr;          // string : default : ""
    public String name;             // string : default : ""
    public String generation;       // string : default : ""
    public String area;             // string : default : ""
    public String cid;              // string : default : ""
    public String helpUrl;          // string : default : ""
    /**
     * deviceId maps to the JSON key "deviceID" with capital ID, the only key in this struct whose
     * spelling differs from its field name.
     */
    public String deviceId;         // string : default : ""
    public String version;          // string : default : ""
    public String duid;             // string : default : ""
    public String wirelessMacAddr;  // string : default : ""
    public String esn;              // string : default : ""
    public String iconUrl;          // string : default : ""
    public String ssid;             // string : default : ""
    public String bdAddr;           // string : default : ""

    public static class Converter implements JsonConverter<SystemInformation> {
        /**
         * Converter keeps no state, so callers share this instance.
         */
        public static final Converter INSTANCE = new Converter();

        // Converts a JSON object into SystemInformation
        @Override
        public SystemInformation fromJson(JSONObject json) {
            if (json == null) {
                return null;
            } else {
                // Fields are filled one optString call per key; a new field needs a matching line
                // here and another in toJson, or it is silently left out of one direction.
                SystemInformation obj = new SystemInformation();
                obj.product         = JsonUtil.optString(json, "product", "");
                obj.region          = JsonUtil.optString(json, "region", "");
                obj.language        = JsonUtil.optString(json, "language", "");
                obj.model           = JsonUtil.optString(json, "model", "");
                obj.serial          = JsonUtil.optString(json, "serial", "");
                // macAddr and wirelessMacAddr are separate keys read independently; neither falls
                // back to the other when missing.
                obj.macAddr         = JsonUtil.optString(json, "macAddr", "");
                obj.name            = JsonUtil.optString(json, "name", "");
                obj.generation      = JsonUtil.optString(json, "generation", "");
                obj.area            = JsonUtil.optString(json, "area", "");
                obj.cid             = JsonUtil.optString(json, "cid", "");
                obj.helpUrl         = JsonUtil.optString(json, "helpUrl", "");
                // The key spelling "deviceID" must match the putOptString call in toJson, or a
                // round trip would move the value to a different key.
                obj.deviceId        = JsonUtil.optString(json, "deviceID", "");
                obj.version         = JsonUtil.optString(json, "version", "");
                obj.duid            = JsonUtil.optString(json, "duid", "");
                obj.wirelessMacAddr = JsonUtil.optString(json, "wirelessMacAddr", "");
                obj.esn             = JsonUtil.optString(json, "esn", "");
                obj.iconUrl         = JsonUtil.optString(json, "iconUrl", "");
                obj.ssid            = JsonUtil.optString(json, "ssid", "");
                obj.bdAddr          = JsonUtil.optString(json, "bdAddr", "");

                return obj;
            }
        }

        // Converts SystemInformation into a JSON object
        @Override
        public JSONObject toJson(SystemInformation obj) {
            if (obj == null) {
                return null;
            } else {
                // A new JSONObject is built on each call, so results are never shared between
                // calls.
                JSONObject json = new JSONObject();
                // Keys are written in the same order and spelling as fromJson reads them, each
                // through putOptString to mirror the optString reads.
                JsonUtil.putOptString(json, "product",         obj.product);
                JsonUtil.putOptString(json, "region",          obj.region);
                JsonUtil.putOptString(json, "language",        obj.language);
                JsonUtil.putOptString(json, "model",           obj.model);
                JsonUtil.putOptString(json, "serial",          obj.serial);
                JsonUtil.putOptString(json, "macAddr",         obj.macAddr);
                JsonUtil.putOptString(json, "name",            obj.name);
                JsonUtil.putOptString(json, "generation",      obj.generation);
                JsonUtil.putOptString(json, "area",            obj.area);
                JsonUtil.putOptString(json, "cid",             obj.cid);
                JsonUtil.putOptString(json, "helpUrl",         obj.helpUrl);
                JsonUtil.putOptString(json, "deviceID",        obj.deviceId);
                JsonUtil.putOptString(json, "version",         obj.version);
                JsonUtil.putOptString(json, "duid",            obj.duid);
                JsonUtil.putOptString(json, "wirelessMacAddr", obj.wirelessMacAddr);
                JsonUtil.putOptString(json, "esn",             obj.esn);
                JsonUtil.putOptString(json, "iconUrl",         obj.iconUrl);
                JsonUtil.putOptString(json, "ssid",            obj.ssid);
                JsonUtil.putOptString(json, "bdAddr",          obj.bdAddr);

                return json;
            }
        }
    }
}
