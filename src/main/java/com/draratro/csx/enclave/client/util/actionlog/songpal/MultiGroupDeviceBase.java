/*
 * Package-private abstract base for group device entries, holding identity, network, placement and
 * membership fields. MultiChannelGroupDevice and MultiRoomGroupDevice extend it and add with*
 * methods that call these setters and return this. List fields are stored and returned by
 * reference, without copies. Strings and lists start as null, and flags start as false.
 */
package com.draratro.csx.enclave.client.util.actionlog.songpal;

import java.util.List;

/**
 * Common device base class for group devices.
 */
/* package */abstract class MultiGroupDeviceBase {

    /** device id. */
    private String deviceId = null;

    /** device name. */
    private String deviceName = null;

    /** ip address. */
    private String ipAddress = null;

    /** mac address. */
    private String macAddress = null;

    /** model name. */
    private String modelName = null;

    /** firmware version. */
    private String firmwareVersion = null;

    /** serial number. */
    private String serialNumber = null;

    /** host name. */
    private String hostName = null;

    /** location. */
    private String location = null;

    /** room name. */
    private String roomName = null;

    /** group name. */
    private String groupName = null;

    /** channel id list. */
    private List<String> channelIds = null;

    /** power on. */
    private boolean powerOn = false;

    /** autoconnect. */
    private boolean autoConnect = false;

    /** speaker id list. */
    private List<String> speakerIds = null;

    /** member id list. */
    private List<String> memberIds = null;

    /** leader flag. */
    private boolean leader = false;

    /**
     * Keeps the caller's list itself, so later edits by the caller show up here.
     */
    public void setChannelIds(List<String> channelIds) {
        this.channelIds = channelIds;
    }

    public boolean isLeader() {
        return leader;
    }

    /**
     * The class has no setter for memberIds, so this returns whatever the field holds, starting as
     * null.
     */
    public List<String> getMemberIds() {
        return memberIds;
    }

    /**
     * Like getMemberIds, this reads a list that has no setter in this class.
     */
    public List<String> getSpeakerIds() {
        return speakerIds;
    }

    /**
     * The leader flag starts as false.
     */
    public void setLeader(boolean leader) {
        this.leader = leader;
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public void setPowerOn(boolean powerOn) {
        this.powerOn = powerOn;
    }

    public boolean isPowerOn() {
        return powerOn;
    }

    /**
     * Returns the stored reference, which is null until setChannelIds runs.
     */
    public List<String> getChannelIds() {
        return channelIds;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getLocation() {
        return location;
    }

    public String getHostName() {
        return hostName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * There is no setter for serialNumber in this class.
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getModelName() {
        return modelName;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    /**
     * There is no setter for macAddress in this class, so this reads the field's initial null
     * unless it is set some other way.
     */
    public String getMacAddress() {
        return macAddress;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Both subclasses expose this through withDeviceName.
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * The device id is only reachable through this setter. MultiChannelGroupDevice wraps it in
     * withDeviceId, and MultiRoomGroupDevice has no wrapper for it.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

}
