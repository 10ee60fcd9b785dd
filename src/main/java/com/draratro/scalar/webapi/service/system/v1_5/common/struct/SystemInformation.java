/*
 * Carries a device's descriptive attributes as 25 public strings and converts them to and from a
 * JSONObject, with each field under a key spelled like the field. fromJson builds a fresh instance
 * from the JSON and gives optString "" as the fallback for every key. toJson walks the same keys
 * in the same order and hands each field to putOptString. Both directions return null for null
 * input. Keys outside the 25 are neither read nor written, so they do not survive a round trip.
 */
package com.draratro.scalar.webapi.service.system.v1_5.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

/**
 * Fields are public, with no setters, and nothing checks their content, so addresses, URLs and
 * times hold whatever strings were parsed or assigned.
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
    /**
     * Declared after the alphabetical run of the other fields, yet both converter methods handle
     * area ninth, between generation and cid.
     */
    public String area;

    /**
     * Stateless, so the single INSTANCE can be shared; fromJson and toJson are the two directions of one
     * 25-key mapping.
     */
    public static class Converter implements JsonConverter<SystemInformation> {
        /**
         * Shared by reference, so every caller gets the same converter object and needs no setup
         * before calling fromJson or toJson.
         */
        public static final Converter INSTANCE = new Converter();

        @Override
        public SystemInformation fromJson(JSONObject obj) {
            // A null object returns before anything is allocated, so callers of fromJson must
            // check the result for null before reading its fields.
            if (obj == null) {
                return null;
            }
            // Each call allocates its own instance, so objects returned from separate calls share
            // nothing.
            SystemInformation systemInformation = new SystemInformation();
            // Keys are read in the same order toJson writes them. Any key added here also needs a line
            // in toJson, or it is lost on a round trip through both.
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
            // Both power-on times stay as raw strings, and nothing here parses or compares them as
            // dates.
            systemInformation.initialPowerOnTime = JsonUtil.optString(obj, "initialPowerOnTime", "");
            systemInformation.lastPowerOnTime = JsonUtil.optString(obj, "lastPowerOnTime", "");
            systemInformation.bleID = JsonUtil.optString(obj, "bleID", "");
            systemInformation.deviceColor = JsonUtil.optString(obj, "deviceColor", "");
            // The long key names must match the JSON exactly, including case; a key spelled
            // differently falls back to the "" supplied.
            systemInformation.bluetoothSppRoleForAndroidApp = JsonUtil.optString(obj, "bluetoothSppRoleForAndroidApp", "");
            systemInformation.bluetoothSppRoleForIosApp = JsonUtil.optString(obj, "bluetoothSppRoleForIosApp", "");
            // Example: for {"model":"X"} the result has model "X", and each of the other 24 fields
            // holds what optString returned with "" supplied.
            return systemInformation;
        }

        @Override
        public JSONObject toJson(SystemInformation systemInformation) {
            // Null in, null out, as in fromJson.
            if (systemInformation == null) {
                return null;
            }
            // The new JSONObject is built per call, and only the 25 keys below are put into it.
            JSONObject obj = new JSONObject();
            // Values go to putOptString unchanged, so a field never assigned is still null at this point.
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
            // Example: passing the result of fromJson on {"model":"X"} writes "X" under model and,
            // for each other key, hands putOptString the value fromJson stored.
            return obj;
        }
    }
}
