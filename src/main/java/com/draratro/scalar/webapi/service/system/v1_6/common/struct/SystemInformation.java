/*
 * Carries a device's descriptive attributes as 25 public strings and one boxed Boolean,
 * isCustomInstall, and converts them to and from a JSONObject through a shared Converter. fromJson
 * reads each string key with "" supplied as the fallback and reads the flag with false supplied.
 * toJson writes the same 26 keys back in the same order. Null input in either direction gives
 * null, and any key not among the 26 is dropped on the way through.
 */
package com.draratro.scalar.webapi.service.system.v1_6.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

/**
 * Fields are public and unchecked, so a caller may set any of them to any string, including null,
 * before calling toJson.
 */
public class SystemInformation {
    public String bdAddr;
    public String bleID;
    public String bluetoothSppRoleForAndroidApp;
    public String bluetoothSppRoleForIosApp;
    public String cid;
    public String deviceColor;
    public String deviceID;
    public String duid;
    public String esn;
    public String generation;
    public String helpUrl;
    public String iconUrl;
    public String initialPowerOnTime;
    /**
     * The only field that is not a string; as a boxed Boolean it is null on a new instance, not
     * false.
     */
    public Boolean isCustomInstall;
    public String language;
    public String lastPowerOnTime;
    public String macAddr;
    public String model;
    public String name;
    public String product;
    public String region;
    public String serial;
    public String ssid;
    public String version;
    public String wirelessMacAddr;
    /**
     * area is declared last but is converted ninth in both directions, between generation and cid.
     */
    public String area;

    /**
     * The converter keeps no fields, so INSTANCE can serve any caller, and fromJson and toJson
     * cover the same 26 keys.
     */
    public static class Converter implements JsonConverter<SystemInformation> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public SystemInformation fromJson(JSONObject obj) {
            // Null input returns before anything is allocated, so callers must check the result
            // for null.
            if (obj == null) {
                return null;
            }
            // Each call makes a new instance, so separate results never share state.
            SystemInformation systemInformation = new SystemInformation();
            // Read order matches the write order in toJson. A key added on one side needs the other
            // too, or it drops out of a round trip.
            systemInformation.product = JsonUtil.optString(obj, "product", "");
            systemInformation.region = JsonUtil.optString(obj, "region", "");
            systemInformation.language = JsonUtil.optString(obj, "language", "");
            systemInformation.model = JsonUtil.optString(obj, "model", "");
            systemInformation.serial = JsonUtil.optString(obj, "serial", "");
            systemInformation.macAddr = JsonUtil.optString(obj, "macAddr", "");
            systemInformation.name = JsonUtil.optString(obj, "name", "");
            systemInformation.generation = JsonUtil.optString(obj, "generation", "");
            systemInformation.area = JsonUtil.optString(obj, "area", "");
            systemInformation.cid = JsonUtil.optString(obj, "cid", "");
            systemInformation.helpUrl = JsonUtil.optString(obj, "helpUrl", "");
            systemInformation.deviceID = JsonUtil.optString(obj, "deviceID", "");
            systemInformation.version = JsonUtil.optString(obj, "version", "");
            systemInformation.duid = JsonUtil.optString(obj, "duid", "");
            // wirelessMacAddr and macAddr come from independent keys, and neither value is derived
            // from the other.
            systemInformation.wirelessMacAddr = JsonUtil.optString(obj, "wirelessMacAddr", "");
            systemInformation.esn = JsonUtil.optString(obj, "esn", "");
            systemInformation.iconUrl = JsonUtil.optString(obj, "iconUrl", "");
            systemInformation.ssid = JsonUtil.optString(obj, "ssid", "");
            systemInformation.bdAddr = JsonUtil.optString(obj, "bdAddr", "");
            // Power-on times are kept as raw strings, and nothing here parses them as dates.
            systemInformation.initialPowerOnTime = JsonUtil.optString(obj, "initialPowerOnTime", "");
            systemInformation.lastPowerOnTime = JsonUtil.optString(obj, "lastPowerOnTime", "");
            systemInformation.bleID = JsonUtil.optString(obj, "bleID", "");
            systemInformation.deviceColor = JsonUtil.optString(obj, "deviceColor", "");
            systemInformation.bluetoothSppRoleForAndroidApp = JsonUtil.optString(obj, "bluetoothSppRoleForAndroidApp", "");
            systemInformation.bluetoothSppRoleForIosApp = JsonUtil.optString(obj, "bluetoothSppRoleForIosApp", "");
            // Read last, through optBoolean with false supplied, where the string keys above go through optString
            // with "" supplied.
            systemInformation.isCustomInstall = JsonUtil.optBoolean(obj, "isCustomInstall", false);
            // Example: {"isCustomInstall":true,"name":"A"} yields isCustomInstall true and name
            // "A", with the other 24 strings as optString returned them with "" supplied; {}
            // yields the flag from optBoolean with false supplied.
            return systemInformation;
        }

        @Override
        public JSONObject toJson(SystemInformation systemInformation) {
            // Null in, null out, as in fromJson.
            if (systemInformation == null) {
                return null;
            }
            // Built per call and filled only by the 26 puts below, so the result never holds any
            // other key.
            JSONObject obj = new JSONObject();
            // Keys are written in the same order fromJson reads them, so the two methods can be
            // checked side by side when a key is added.
            JsonUtil.putOptString(obj, "product", systemInformation.product);
            JsonUtil.putOptString(obj, "region", systemInformation.region);
            JsonUtil.putOptString(obj, "language", systemInformation.language);
            JsonUtil.putOptString(obj, "model", systemInformation.model);
            JsonUtil.putOptString(obj, "serial", systemInformation.serial);
            JsonUtil.putOptString(obj, "macAddr", systemInformation.macAddr);
            JsonUtil.putOptString(obj, "name", systemInformation.name);
            JsonUtil.putOptString(obj, "generation", systemInformation.generation);
            JsonUtil.putOptString(obj, "area", systemInformation.area);
            JsonUtil.putOptString(obj, "cid", systemInformation.cid);
            JsonUtil.putOptString(obj, "helpUrl", systemInformation.helpUrl);
            JsonUtil.putOptString(obj, "deviceID", systemInformation.deviceID);
            JsonUtil.putOptString(obj, "version", systemInformation.version);
            JsonUtil.putOptString(obj, "duid", systemInformation.duid);
            JsonUtil.putOptString(obj, "wirelessMacAddr", systemInformation.wirelessMacAddr);
            JsonUtil.putOptString(obj, "esn", systemInformation.esn);
            JsonUtil.putOptString(obj, "iconUrl", systemInformation.iconUrl);
            JsonUtil.putOptString(obj, "ssid", systemInformation.ssid);
            JsonUtil.putOptString(obj, "bdAddr", systemInformation.bdAddr);
            JsonUtil.putOptString(obj, "initialPowerOnTime", systemInformation.initialPowerOnTime);
            JsonUtil.putOptString(obj, "lastPowerOnTime", systemInformation.lastPowerOnTime);
            JsonUtil.putOptString(obj, "bleID", systemInformation.bleID);
            JsonUtil.putOptString(obj, "deviceColor", systemInformation.deviceColor);
            JsonUtil.putOptString(obj, "bluetoothSppRoleForAndroidApp", systemInformation.bluetoothSppRoleForAndroidApp);
            JsonUtil.putOptString(obj, "bluetoothSppRoleForIosApp", systemInformation.bluetoothSppRoleForIosApp);
            // Written last, through putOptBoolean rather than putOptString. The boxed value is passed as it stands, so it
            // may be null.
            JsonUtil.putOptBoolean(obj, "isCustomInstall", systemInformation.isCustomInstall);
            // Example: toJson of an object made by fromJson on {"isCustomInstall":true} passes
            // true to putOptBoolean and, for each string key, the value fromJson stored.
            return obj;
        }
    }
}
