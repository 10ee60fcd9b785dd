package com.draratro.scalar.webapi.service.system.v1_6.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

/**
 * Same 25 string fields and JSON keys as the v1_5 type, plus isCustomInstall, a boxed Boolean, for
 * 26 keys in all.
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
     * Boxed, so an instance built by hand can hold null here, unlike a primitive boolean.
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
    public String area;

    /**
     * Stateless, so the shared INSTANCE serves every conversion.
     */
    public static class Converter implements JsonConverter<SystemInformation> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public SystemInformation b(JSONObject jSONObject) {
            // A null object gives null rather than an instance with empty fields.
            if (jSONObject == null) {
                return null;
            }
            SystemInformation systemInformation = new SystemInformation();
            // Read order matches the write order in a. A key added on one side needs the other
            // too, or it drops out of a round trip.
            systemInformation.product = JsonUtil.q(jSONObject, "product", "");
            systemInformation.region = JsonUtil.q(jSONObject, "region", "");
            systemInformation.language = JsonUtil.q(jSONObject, "language", "");
            systemInformation.model = JsonUtil.q(jSONObject, "model", "");
            systemInformation.serial = JsonUtil.q(jSONObject, "serial", "");
            systemInformation.macAddr = JsonUtil.q(jSONObject, "macAddr", "");
            systemInformation.name = JsonUtil.q(jSONObject, "name", "");
            systemInformation.generation = JsonUtil.q(jSONObject, "generation", "");
            systemInformation.area = JsonUtil.q(jSONObject, "area", "");
            systemInformation.cid = JsonUtil.q(jSONObject, "cid", "");
            systemInformation.helpUrl = JsonUtil.q(jSONObject, "helpUrl", "");
            systemInformation.deviceID = JsonUtil.q(jSONObject, "deviceID", "");
            systemInformation.version = JsonUtil.q(jSONObject, "version", "");
            systemInformation.duid = JsonUtil.q(jSONObject, "duid", "");
            systemInformation.wirelessMacAddr = JsonUtil.q(jSONObject, "wirelessMacAddr", "");
            systemInformation.esn = JsonUtil.q(jSONObject, "esn", "");
            systemInformation.iconUrl = JsonUtil.q(jSONObject, "iconUrl", "");
            systemInformation.ssid = JsonUtil.q(jSONObject, "ssid", "");
            systemInformation.bdAddr = JsonUtil.q(jSONObject, "bdAddr", "");
            systemInformation.initialPowerOnTime = JsonUtil.q(jSONObject, "initialPowerOnTime", "");
            systemInformation.lastPowerOnTime = JsonUtil.q(jSONObject, "lastPowerOnTime", "");
            systemInformation.bleID = JsonUtil.q(jSONObject, "bleID", "");
            systemInformation.deviceColor = JsonUtil.q(jSONObject, "deviceColor", "");
            systemInformation.bluetoothSppRoleForAndroidApp = JsonUtil.q(jSONObject, "bluetoothSppRoleForAndroidApp", "");
            systemInformation.bluetoothSppRoleForIosApp = JsonUtil.q(jSONObject, "bluetoothSppRoleForIosApp", "");
            // Read last, through f with false supplied, where the string keys above go through q
            // with "" supplied.
            systemInformation.isCustomInstall = JsonUtil.f(jSONObject, "isCustomInstall", false);
            return systemInformation;
        }

        @Override
        public JSONObject a(SystemInformation systemInformation) {
            // Null in, null out, as in b.
            if (systemInformation == null) {
                return null;
            }
            // A new object per call; nothing is cached between conversions.
            JSONObject jSONObject = new JSONObject();
            JsonUtil.F(jSONObject, "product", systemInformation.product);
            JsonUtil.F(jSONObject, "region", systemInformation.region);
            JsonUtil.F(jSONObject, "language", systemInformation.language);
            JsonUtil.F(jSONObject, "model", systemInformation.model);
            JsonUtil.F(jSONObject, "serial", systemInformation.serial);
            JsonUtil.F(jSONObject, "macAddr", systemInformation.macAddr);
            JsonUtil.F(jSONObject, "name", systemInformation.name);
            JsonUtil.F(jSONObject, "generation", systemInformation.generation);
            JsonUtil.F(jSONObject, "area", systemInformation.area);
            JsonUtil.F(jSONObject, "cid", systemInformation.cid);
            JsonUtil.F(jSONObject, "helpUrl", systemInformation.helpUrl);
            JsonUtil.F(jSONObject, "deviceID", systemInformation.deviceID);
            JsonUtil.F(jSONObject, "version", systemInformation.version);
            JsonUtil.F(jSONObject, "duid", systemInformation.duid);
            JsonUtil.F(jSONObject, "wirelessMacAddr", systemInformation.wirelessMacAddr);
            JsonUtil.F(jSONObject, "esn", systemInformation.esn);
            JsonUtil.F(jSONObject, "iconUrl", systemInformation.iconUrl);
            JsonUtil.F(jSONObject, "ssid", systemInformation.ssid);
            JsonUtil.F(jSONObject, "bdAddr", systemInformation.bdAddr);
            JsonUtil.F(jSONObject, "initialPowerOnTime", systemInformation.initialPowerOnTime);
            JsonUtil.F(jSONObject, "lastPowerOnTime", systemInformation.lastPowerOnTime);
            JsonUtil.F(jSONObject, "bleID", systemInformation.bleID);
            JsonUtil.F(jSONObject, "deviceColor", systemInformation.deviceColor);
            JsonUtil.F(jSONObject, "bluetoothSppRoleForAndroidApp", systemInformation.bluetoothSppRoleForAndroidApp);
            JsonUtil.F(jSONObject, "bluetoothSppRoleForIosApp", systemInformation.bluetoothSppRoleForIosApp);
            // Written last, through C rather than F. The boxed value is passed as it stands, so it
            // may be null.
            JsonUtil.C(jSONObject, "isCustomInstall", systemInformation.isCustomInstall);
            return jSONObject;
        }
    }
}
