package com.draratro.scalar.webapi.service.system.v1_4.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

/**
 * The reply of getSystemInformation 1.4: 25 public string fields, each carried under a JSON key
 * spelled the same as the field, the keys 1.5 carries too. Nothing here validates or normalises the
 * values.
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
    public String area;

    /**
     * Stateless, so the single INSTANCE can be shared; fromJson and toJson are the two directions of one
     * 25-key mapping.
     */
    public static class Converter implements JsonConverter<SystemInformation> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public SystemInformation fromJson(JSONObject jSONObject) {
            // A null object gives null, not an instance with empty fields, so callers must check
            // before use.
            if (jSONObject == null) {
                return null;
            }
            // Read order differs from field declaration order (area is read ninth), which has no
            // effect on the result.
            SystemInformation systemInformation = new SystemInformation();
            // Keys are read in the same order toJson writes them. Any key added here also needs a line
            // in toJson, or it is lost on a round trip through both.
            systemInformation.product = JsonUtil.optString(jSONObject, "product", "");
            systemInformation.region = JsonUtil.optString(jSONObject, "region", "");
            systemInformation.language = JsonUtil.optString(jSONObject, "language", "");
            systemInformation.model = JsonUtil.optString(jSONObject, "model", "");
            systemInformation.serial = JsonUtil.optString(jSONObject, "serial", "");
            systemInformation.macAddr = JsonUtil.optString(jSONObject, "macAddr", "");
            systemInformation.name = JsonUtil.optString(jSONObject, "name", "");
            systemInformation.generation = JsonUtil.optString(jSONObject, "generation", "");
            systemInformation.area = JsonUtil.optString(jSONObject, "area", "");
            systemInformation.cid = JsonUtil.optString(jSONObject, "cid", "");
            systemInformation.helpUrl = JsonUtil.optString(jSONObject, "helpUrl", "");
            systemInformation.deviceID = JsonUtil.optString(jSONObject, "deviceID", "");
            systemInformation.version = JsonUtil.optString(jSONObject, "version", "");
            systemInformation.duid = JsonUtil.optString(jSONObject, "duid", "");
            systemInformation.wirelessMacAddr = JsonUtil.optString(jSONObject, "wirelessMacAddr", "");
            systemInformation.esn = JsonUtil.optString(jSONObject, "esn", "");
            systemInformation.iconUrl = JsonUtil.optString(jSONObject, "iconUrl", "");
            systemInformation.ssid = JsonUtil.optString(jSONObject, "ssid", "");
            systemInformation.bdAddr = JsonUtil.optString(jSONObject, "bdAddr", "");
            systemInformation.initialPowerOnTime = JsonUtil.optString(jSONObject, "initialPowerOnTime", "");
            systemInformation.lastPowerOnTime = JsonUtil.optString(jSONObject, "lastPowerOnTime", "");
            systemInformation.bleID = JsonUtil.optString(jSONObject, "bleID", "");
            systemInformation.deviceColor = JsonUtil.optString(jSONObject, "deviceColor", "");
            systemInformation.bluetoothSppRoleForAndroidApp = JsonUtil.optString(jSONObject, "bluetoothSppRoleForAndroidApp", "");
            systemInformation.bluetoothSppRoleForIosApp = JsonUtil.optString(jSONObject, "bluetoothSppRoleForIosApp", "");
            return systemInformation;
        }

        @Override
        public JSONObject toJson(SystemInformation systemInformation) {
            // Null in, null out, as in b.
            if (systemInformation == null) {
                return null;
            }
            // A new object per call, so returned objects are never shared between calls.
            JSONObject jSONObject = new JSONObject();
            // Values go to putOptString unchanged, so a field never assigned is still null at this point.
            JsonUtil.putOptString(jSONObject, "product", systemInformation.product);
            JsonUtil.putOptString(jSONObject, "region", systemInformation.region);
            JsonUtil.putOptString(jSONObject, "language", systemInformation.language);
            JsonUtil.putOptString(jSONObject, "model", systemInformation.model);
            JsonUtil.putOptString(jSONObject, "serial", systemInformation.serial);
            JsonUtil.putOptString(jSONObject, "macAddr", systemInformation.macAddr);
            JsonUtil.putOptString(jSONObject, "name", systemInformation.name);
            JsonUtil.putOptString(jSONObject, "generation", systemInformation.generation);
            JsonUtil.putOptString(jSONObject, "area", systemInformation.area);
            JsonUtil.putOptString(jSONObject, "cid", systemInformation.cid);
            JsonUtil.putOptString(jSONObject, "helpUrl", systemInformation.helpUrl);
            JsonUtil.putOptString(jSONObject, "deviceID", systemInformation.deviceID);
            JsonUtil.putOptString(jSONObject, "version", systemInformation.version);
            JsonUtil.putOptString(jSONObject, "duid", systemInformation.duid);
            JsonUtil.putOptString(jSONObject, "wirelessMacAddr", systemInformation.wirelessMacAddr);
            JsonUtil.putOptString(jSONObject, "esn", systemInformation.esn);
            JsonUtil.putOptString(jSONObject, "iconUrl", systemInformation.iconUrl);
            JsonUtil.putOptString(jSONObject, "ssid", systemInformation.ssid);
            JsonUtil.putOptString(jSONObject, "bdAddr", systemInformation.bdAddr);
            JsonUtil.putOptString(jSONObject, "initialPowerOnTime", systemInformation.initialPowerOnTime);
            JsonUtil.putOptString(jSONObject, "lastPowerOnTime", systemInformation.lastPowerOnTime);
            JsonUtil.putOptString(jSONObject, "bleID", systemInformation.bleID);
            JsonUtil.putOptString(jSONObject, "deviceColor", systemInformation.deviceColor);
            JsonUtil.putOptString(jSONObject, "bluetoothSppRoleForAndroidApp", systemInformation.bluetoothSppRoleForAndroidApp);
            JsonUtil.putOptString(jSONObject, "bluetoothSppRoleForIosApp", systemInformation.bluetoothSppRoleForIosApp);
            return jSONObject;
        }
    }
}
