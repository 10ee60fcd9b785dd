package com.draratro.scalar.webapi.service.system.v1_3.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

/**
 * Device identity record with nineteen string fields, each declared with "" as its default.
 */
public class SystemInformation {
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
    public String deviceId;         // string : default : ""
    public String version;          // string : default : ""
    public String duid;             // string : default : ""
    public String wirelessMacAddr;  // string : default : ""
    public String esn;              // string : default : ""
    public String iconUrl;          // string : default : ""
    public String ssid;             // string : default : ""
    public String bdAddr;           // string : default : ""

    public static class Converter implements JsonConverter<SystemInformation> {
        public static final Converter INSTANCE = new Converter();

        // Converts a JSON object into SystemInformation
        @Override
        public SystemInformation b(JSONObject json) {
            // A null input gives null, not a record of empty strings, so null-check the result.
            if (json == null) {
                return null;
            } else {
                SystemInformation obj = new SystemInformation();
                // Every field is read with "" as the fallback, matching the declared defaults. No
                // field in this struct is read any other way.
                obj.product         = JsonUtil.q(json, "product", "");
                obj.region          = JsonUtil.q(json, "region", "");
                obj.language        = JsonUtil.q(json, "language", "");
                obj.model           = JsonUtil.q(json, "model", "");
                obj.serial          = JsonUtil.q(json, "serial", "");
                obj.macAddr         = JsonUtil.q(json, "macAddr", "");
                obj.name            = JsonUtil.q(json, "name", "");
                obj.generation      = JsonUtil.q(json, "generation", "");
                obj.area            = JsonUtil.q(json, "area", "");
                obj.cid             = JsonUtil.q(json, "cid", "");
                obj.helpUrl         = JsonUtil.q(json, "helpUrl", "");
                // deviceId is the only field whose key differs in case ("deviceID"). The writer
                // uses the same spelling.
                obj.deviceId        = JsonUtil.q(json, "deviceID", "");
                obj.version         = JsonUtil.q(json, "version", "");
                obj.duid            = JsonUtil.q(json, "duid", "");
                obj.wirelessMacAddr = JsonUtil.q(json, "wirelessMacAddr", "");
                obj.esn             = JsonUtil.q(json, "esn", "");
                obj.iconUrl         = JsonUtil.q(json, "iconUrl", "");
                obj.ssid            = JsonUtil.q(json, "ssid", "");
                obj.bdAddr          = JsonUtil.q(json, "bdAddr", "");

                return obj;
            }
        }

        // Converts SystemInformation into a JSON object
        @Override
        public JSONObject a(SystemInformation obj) {
            if (obj == null) {
                return null;
            } else {
                JSONObject json = new JSONObject();
                // Keys and order mirror the reader above. A field added to one method must be
                // added to the other, or it will be lost when converted back and forth.
                JsonUtil.F(json, "product",         obj.product);
                JsonUtil.F(json, "region",          obj.region);
                JsonUtil.F(json, "language",        obj.language);
                JsonUtil.F(json, "model",           obj.model);
                JsonUtil.F(json, "serial",          obj.serial);
                JsonUtil.F(json, "macAddr",         obj.macAddr);
                JsonUtil.F(json, "name",            obj.name);
                JsonUtil.F(json, "generation",      obj.generation);
                JsonUtil.F(json, "area",            obj.area);
                JsonUtil.F(json, "cid",             obj.cid);
                JsonUtil.F(json, "helpUrl",         obj.helpUrl);
                JsonUtil.F(json, "deviceID",        obj.deviceId);
                JsonUtil.F(json, "version",         obj.version);
                JsonUtil.F(json, "duid",            obj.duid);
                JsonUtil.F(json, "wirelessMacAddr", obj.wirelessMacAddr);
                JsonUtil.F(json, "esn",             obj.esn);
                JsonUtil.F(json, "iconUrl",         obj.iconUrl);
                JsonUtil.F(json, "ssid",            obj.ssid);
                JsonUtil.F(json, "bdAddr",          obj.bdAddr);

                return json;
            }
        }
    }
}
