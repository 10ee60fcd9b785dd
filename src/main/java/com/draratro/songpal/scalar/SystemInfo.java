/*
 * Collects the identity of one device from system-service replies: name, serial number, firmware
 * version, model name and code, region, Bluetooth and Wi-Fi MAC addresses, BLE id and a set of
 * hardware addresses. Each of the four applySystemInformation variants reads a different struct
 * version and overwrites the single-value fields, turning empty strings into null. The addresses
 * set only grows, through those methods and addNetworkAddresses. Getters return fields as stored,
 * except getAddresses, which returns a copy, and isValid and isDevBDevice derive their answers
 * from the stored values.
 */
package com.draratro.songpal.scalar;

import android.text.TextUtils;

import com.draratro.scalar.webapi.service.system.v1_0.common.struct.NetworkSettings;
import com.draratro.scalar.webapi.service.system.v1_3.common.struct.SystemInformation;

import java.util.HashSet;
import java.util.Set;

public class SystemInfo {
    /**
     * A HashSet, so the same MAC reported as macAddr and as an hwAddr is kept once; no method
     * removes entries.
     */
    private final Set<String> addresses = new HashSet<String>();
    private String systemName;
    private String serialNumber;
    private String firmwareVersion;
    /**
     * Set only by the v1_5 and v1_6 variants, from bluetoothSppRoleForAndroidApp.
     */
    private String modelCode;
    private String modelName;
    /**
     * Filled from deviceColor by the v1_5 and v1_6 variants.
     */
    private String deviceType;
    private String countryCode;
    /**
     * Only applySystemInformation4 can set this true, from isCustomInstall.
     */
    private boolean debugMode;
    // The ids the registry recognises the device by: its Bluetooth address, its Wi-Fi MAC address
    // and the BLE id it advertises under (hex).
    private String bdAddress;
    private String wirelessMacAddress;
    private String bleId;

    public SystemInfo() {
    }

    public String getSystemName() {
        return systemName;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getModelCode() {
        return modelCode;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public Set<String> getAddresses() {
        // A copy, so changes by the caller do not reach this object.
        return new HashSet<String>(addresses);
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public String getModelName() {
        return modelName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getBdAddress() {
        return bdAddress;
    }

    public String getWirelessMacAddress() {
        return wirelessMacAddress;
    }

    public String getBleId() {
        return bleId;
    }

    /**
     * True when the device is named by a BD address or a MAC address, the ids the registry
     * recognises it by.
     */
    public boolean isValid() {
        // For example, a v1_3 reply with empty bdAddr and macAddr gives false unless
        // addNetworkAddresses has stored an hwAddr; wirelessMacAddress is not consulted.
        return bdAddress != null || !addresses.isEmpty();
    }

    /**
     * No system information of the device reports its Bluetooth link, so this answers false and
     * callers connect Bluetooth themselves.
     */
    public boolean isBtConnected() {
        return false;
    }

    public boolean isDevBDevice() {
        // Comparing from the constant side makes a null modelCode give false.
        return "devB".equals(modelCode);
    }

    public void applySystemInformation(SystemInformation sysInfo) {

        // Each applySystemInformation version overwrites the fields its struct carries and resets
        // the ones it lacks. Here firmwareVersion, bleId and deviceType become null and debugMode
        // false, while modelCode keeps any earlier value.
        systemName = TextUtils.isEmpty(sysInfo.name) ? null : sysInfo.name;
        if (!TextUtils.isEmpty(sysInfo.macAddr)) {
            // An earlier MAC stays in the set next to a new one.
            addresses.add(sysInfo.macAddr);
        }
        serialNumber = TextUtils.isEmpty(sysInfo.serial) ? null : sysInfo.serial;
        modelName = TextUtils.isEmpty(sysInfo.model) ? null : sysInfo.model;
        countryCode = TextUtils.isEmpty(sysInfo.region) ? null : sysInfo.region;
        bdAddress = TextUtils.isEmpty(sysInfo.bdAddr) ? null : sysInfo.bdAddr;
        wirelessMacAddress = TextUtils.isEmpty(sysInfo.wirelessMacAddr) ? null : sysInfo.wirelessMacAddr;

        firmwareVersion = null;
        bleId = null;
        deviceType = null;
        debugMode = false;
    }

    /**
     * Like the v1_3 variant, plus firmwareVersion from version and bleId from bleID.
     */
    public void applySystemInformation2(com.draratro.scalar.webapi.service.system.v1_4.common.struct.SystemInformation sysInfo) {

        systemName = TextUtils.isEmpty(sysInfo.name) ? null : sysInfo.name;
        if (!TextUtils.isEmpty(sysInfo.macAddr)) {
            addresses.add(sysInfo.macAddr);
        }
        serialNumber = TextUtils.isEmpty(sysInfo.serial) ? null : sysInfo.serial;
        modelName = TextUtils.isEmpty(sysInfo.model) ? null : sysInfo.model;
        countryCode = TextUtils.isEmpty(sysInfo.region) ? null : sysInfo.region;
        bdAddress = TextUtils.isEmpty(sysInfo.bdAddr) ? null : sysInfo.bdAddr;
        wirelessMacAddress = TextUtils.isEmpty(sysInfo.wirelessMacAddr) ? null : sysInfo.wirelessMacAddr;
        firmwareVersion = TextUtils.isEmpty(sysInfo.version) ? null : sysInfo.version;
        bleId = TextUtils.isEmpty(sysInfo.bleID) ? null : sysInfo.bleID;

        deviceType = null;
        debugMode = false;
    }

    /**
     * Adds modelCode and deviceType over the v1_4 variant; debugMode is still reset.
     */
    public void applySystemInformation3(com.draratro.scalar.webapi.service.system.v1_5.common.struct.SystemInformation sysInfo) {

        systemName = TextUtils.isEmpty(sysInfo.name) ? null : sysInfo.name;
        if (!TextUtils.isEmpty(sysInfo.macAddr)) {
            addresses.add(sysInfo.macAddr);
        }
        serialNumber = TextUtils.isEmpty(sysInfo.serial) ? null : sysInfo.serial;
        modelName = TextUtils.isEmpty(sysInfo.model) ? null : sysInfo.model;
        countryCode = TextUtils.isEmpty(sysInfo.region) ? null : sysInfo.region;
        bdAddress = TextUtils.isEmpty(sysInfo.bdAddr) ? null : sysInfo.bdAddr;
        wirelessMacAddress = TextUtils.isEmpty(sysInfo.wirelessMacAddr) ? null : sysInfo.wirelessMacAddr;
        firmwareVersion = TextUtils.isEmpty(sysInfo.version) ? null : sysInfo.version;
        bleId = TextUtils.isEmpty(sysInfo.bleID) ? null : sysInfo.bleID;
        // Unlike the v1_3 and v1_4 variants, an empty field here clears an earlier modelCode to
        // null.
        modelCode = TextUtils.isEmpty( sysInfo.bluetoothSppRoleForAndroidApp) ? null : sysInfo.bluetoothSppRoleForAndroidApp;
        deviceType = TextUtils.isEmpty(sysInfo.deviceColor) ? null : sysInfo.deviceColor;
        debugMode = false;
    }

    public void applySystemInformation4(com.draratro.scalar.webapi.service.system.v1_6.common.struct.SystemInformation sysInfo) {

        systemName = TextUtils.isEmpty(sysInfo.name) ? null : sysInfo.name;
        if (!TextUtils.isEmpty(sysInfo.macAddr)) {
            addresses.add(sysInfo.macAddr);
        }
        serialNumber = TextUtils.isEmpty(sysInfo.serial) ? null : sysInfo.serial;
        modelName = TextUtils.isEmpty(sysInfo.model) ? null : sysInfo.model;
        countryCode = TextUtils.isEmpty(sysInfo.region) ? null : sysInfo.region;
        bdAddress = TextUtils.isEmpty(sysInfo.bdAddr) ? null : sysInfo.bdAddr;
        wirelessMacAddress = TextUtils.isEmpty(sysInfo.wirelessMacAddr) ? null : sysInfo.wirelessMacAddr;
        firmwareVersion = TextUtils.isEmpty(sysInfo.version) ? null : sysInfo.version;
        bleId = TextUtils.isEmpty(sysInfo.bleID) ? null : sysInfo.bleID;
        modelCode = TextUtils.isEmpty( sysInfo.bluetoothSppRoleForAndroidApp) ? null : sysInfo.bluetoothSppRoleForAndroidApp;
        deviceType = TextUtils.isEmpty(sysInfo.deviceColor) ? null : sysInfo.deviceColor;
        // Taken as is, with no empty check.
        debugMode = sysInfo.isCustomInstall;
    }

    public void addNetworkAddresses(NetworkSettings[] networkSettingsArray) {
        // The array must not be null, as the enhanced for throws NullPointerException on it; each
        // entry is read for hwAddr.
        for (NetworkSettings networkSettings : networkSettingsArray) {
            if (!TextUtils.isEmpty(networkSettings.hwAddr)) {
                addresses.add(networkSettings.hwAddr);
            }
        }
    }

    /**
     * Stored as given, without the empty-to-null step the apply methods use.
     */
    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public void setBdAddress(String bdAddress) {
        // Any non-null value, even an empty one, makes isValid return true.
        this.bdAddress = bdAddress;
    }
}
