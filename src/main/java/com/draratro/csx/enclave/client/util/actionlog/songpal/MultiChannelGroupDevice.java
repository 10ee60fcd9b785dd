/*
 * Device entry for a channel group, built on MultiGroupDeviceBase, and adds a nullable channel
 * name. Each with* method calls the inherited or local setter and returns this, typed as
 * MultiChannelGroupDevice so a chain keeps the subclass type. MultiChannelGroupInfo holds these
 * entries in its device list.
 */
package com.draratro.csx.enclave.client.util.actionlog.songpal;

import java.util.List;

public class MultiChannelGroupDevice extends MultiGroupDeviceBase {

    /** channel name. */
    private String channelName = null;

    /**
     * Stores the caller's list by reference through the base setter, so later changes to that list
     * show through getChannelIds.
     */
    public MultiChannelGroupDevice withChannelIds(List<String> channelIds) {
        this.setChannelIds(channelIds);
        return this;
    }

    public MultiChannelGroupDevice withPowerOn(boolean powerOn) {
        this.setPowerOn(powerOn);
        return this;
    }

    /**
     * Returns null until setChannelName or withChannelName runs.
     */
    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    /**
     * Returns this as MultiChannelGroupDevice, so the chain can go on to withChannelName, which
     * the base class does not have.
     */
    public MultiChannelGroupDevice withDeviceId(String deviceId) {
        this.setDeviceId(deviceId);
        return this;
    }

    public MultiChannelGroupDevice withAutoConnect(boolean autoConnect) {
        this.setAutoConnect(autoConnect);
        return this;
    }

    public MultiChannelGroupDevice withDeviceName(String deviceName) {
        this.setDeviceName(deviceName);
        return this;
    }

    /**
     * Sets the base leader flag, which otherwise stays false.
     */
    public MultiChannelGroupDevice withLeader(boolean leader) {
        this.setLeader(leader);
        return this;
    }

    public MultiChannelGroupDevice withIpAddress(String ipAddress) {
        this.setIpAddress(ipAddress);
        return this;
    }

    public MultiChannelGroupDevice withModelName(String modelName) {
        this.setModelName(modelName);
        return this;
    }

    public MultiChannelGroupDevice withFirmwareVersion(String firmwareVersion) {
        this.setFirmwareVersion(firmwareVersion);
        return this;
    }

    public MultiChannelGroupDevice withLocation(String location) {
        this.setLocation(location);
        return this;
    }

    public MultiChannelGroupDevice withRoomName(String roomName) {
        this.setRoomName(roomName);
        return this;
    }

    public MultiChannelGroupDevice withGroupName(String groupName) {
        this.setGroupName(groupName);
        return this;
    }

    /**
     * Calls the local setChannelName and returns this, so it can come anywhere in a chain.
     */
    public MultiChannelGroupDevice withChannelName(String channelName) {
        this.setChannelName(channelName);
        return this;
    }

}
