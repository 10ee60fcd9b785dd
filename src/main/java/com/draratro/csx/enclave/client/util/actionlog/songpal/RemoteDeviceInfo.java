/*
 * Mutable record describing a remote device by identity, network, version, placement and status,
 * with list-valued capabilities, services and tags. Only some fields have a setter and a with*
 * method that returns this for chaining. Manufacturer, mac address, hardware version, services and
 * tags have only getters here. Strings and lists start as null and flags as false, and lists are
 * kept by reference.
 */
package com.draratro.csx.enclave.client.util.actionlog.songpal;

import java.util.List;

public class RemoteDeviceInfo {

    /** manufacturer. */
    private String manufacturer = null;

    /** device name. */
    private String deviceName = null;

    /** ip address. */
    private String ipAddress = null;

    /** mac address. */
    private String macAddress = null;

    /** serial number. */
    private String serialNumber = null;

    /** firmware version. */
    private String firmwareVersion = null;

    /** hardware version. */
    private String hardwareVersion = null;

    /** host name. */
    private String hostName = null;

    /** room name. */
    private String roomName = null;

    /** location. */
    private String location = null;

    /** group name. */
    private String groupName = null;

    /** capabilities list. */
    private List<String> capabilities = null;

    /** is online. */
    private boolean online = false;

    /** is muted. */
    private boolean muted = false;

    /** services list. */
    private List<String> services = null;

    /** tags list. */
    private List<String> tags = null;

    /**
     * The class has no setter for manufacturer, so this returns the field's initial null unless it
     * is set some other way.
     */
    public String getManufacturer() {
        return manufacturer;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Keeps the caller's list, so later changes to it show through getCapabilities.
     */
    public void setCapabilities(List<String> capabilities) {
        this.capabilities = capabilities;
    }

    /**
     * Online starts as false, so a device reads as offline until this is called with true.
     */
    public void setOnline(boolean online) {
        this.online = online;
    }

    /**
     * Each with* method changes this instance and returns it rather than building a new one.
     */
    public RemoteDeviceInfo withDeviceName(String deviceName) {
        this.setDeviceName(deviceName);
        return this;
    }

    /**
     * Shares the given list reference, as setCapabilities does.
     */
    public RemoteDeviceInfo withCapabilities(List<String> capabilities) {
        this.setCapabilities(capabilities);
        return this;
    }

    public RemoteDeviceInfo withOnline(boolean online) {
        this.setOnline(online);
        return this;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * Muted starts as false.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public RemoteDeviceInfo withIpAddress(String ipAddress) {
        this.setIpAddress(ipAddress);
        return this;
    }

    public RemoteDeviceInfo withMuted(boolean muted) {
        this.setMuted(muted);
        return this;
    }

    /**
     * No setter for macAddress exists in this class.
     */
    public String getMacAddress() {
        return macAddress;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public RemoteDeviceInfo withSerialNumber(String serialNumber) {
        this.setSerialNumber(serialNumber);
        return this;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    /**
     * No setter for hardwareVersion exists in this class.
     */
    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public RemoteDeviceInfo withFirmwareVersion(String firmwareVersion) {
        this.setFirmwareVersion(firmwareVersion);
        return this;
    }

    public String getHostName() {
        return hostName;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public RemoteDeviceInfo withHostName(String hostName) {
        this.setHostName(hostName);
        return this;
    }

    public String getLocation() {
        return location;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public RemoteDeviceInfo withRoomName(String roomName) {
        this.setRoomName(roomName);
        return this;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this record.
     */
    public List<String> getCapabilities() {
        return capabilities;
    }

    /**
     * Reads false both when the device was set offline and when the flag was never set.
     */
    public boolean isOnline() {
        return online;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public boolean isMuted() {
        return muted;
    }

    public RemoteDeviceInfo withLocation(String location) {
        this.setLocation(location);
        return this;
    }

    /**
     * No setter for services exists in this class, so this starts as null.
     */
    public List<String> getServices() {
        return services;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Tags, like services, have only a getter here.
     */
    public List<String> getTags() {
        return tags;
    }

    /**
     * Last chainable setter; it returns the same instance.
     */
    public RemoteDeviceInfo withGroupName(String groupName) {
        this.setGroupName(groupName);
        return this;
    }

}
